/*
 * Builds a dark screen of four rotary dials and two toggle buttons for sound options, in code,
 * each time the activity starts. Each dial starts at an angle derived from a stored value, and on
 * each change it converts its angle back and writes the result to a static Options field or to
 * VolumeController. The toggle buttons flip Options booleans and switch between off and on images.
 * Views are created, added to a RelativeLayout and only then positioned, and onPause records the
 * treble angle and persists Options through OptionsStore.
 */
package com.gardatro.gui.volume;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.AngleConverter;
import unnamed.DialCoverView;
import unnamed.DialPointerView;
import unnamed.OptionsStore;
import unnamed.RotaryDialView;
import unnamed.ThemeResources;
import unnamed.VolumeController;

/**
 * Start the interface for editing sound options.
 **/
public class SoundSettingsActivity extends AstroPlayerActivity {
	
	/**
	 * Set to this activity in onStart and passed to every view created here.
	 */
	Context context;
	
	/**
	 * Scratch reference reused by the layout methods; each block points it at the next view's
	 * params before editing them.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	
	private RotaryDialView balanceKnob;
    private DialPointerView stereoKnob;
    private DialCoverView bassKnob, trebleKnob;
	
    /**
     * All four dials share dialBase, and the bass and treble dials share the effect bitmaps.
     */
    private Bitmap balanceDialNormal, balanceDialPressed, 
    			   stereoDialNormal, stereoDialPressed,
    			   effectDialNormal, effectDialPressed,
    			   dialBase;
    private Bitmap balanceLabelImage, bassLabelImage, trebleLabelImage, stereoLabelImage;
    private Bitmap gaplessOffImage, monoOffImage, gaplessOnImage, monoOnImage;
    
    private ImageView balanceLabelView, bassLabelView, trebleLabelView, stereoLabelView;
	private ImageButton gaplessButton, monoButton;
	private RelativeLayout rootLayout;

    private DisplayMetrics displayMetrics;

    ThemeResources theme;
	
	/**
	 * Only the title is set here; the views are built in onStart, so each start rebuilds them and
	 * re-reads Options and the current volume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.EDIT_VOLUME);
	}
	
	protected void onStart() {
		super.onStart();
		
		//Get context
		context = this;

		theme = ThemeResources.getInstance(context);
		
		//Get window size
        displayMetrics = new DisplayMetrics();
		// Screen size in pixels drives most margins below, so it must be read before the layout
		// methods run.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

	    // Bitmaps load first because the dials, labels and buttons are built from them.
	    // createLayout must run before the layout methods, which cast getLayoutParams to
	    // RelativeLayout.LayoutParams; that cast only holds once a view has a RelativeLayout
	    // parent.
	    loadBitmaps();
	    createKnobs();
	    createLabelViews();
	    createToggleButtons();
	    createLayout();
	    layoutKnobs();
	    layoutLabels();
	    layoutToggleButtons();
	    
	    setContentView(rootLayout);
	}

	private void loadBitmaps() {
	    // Every image comes from a resource id held by the current theme.
	    dialBase = BitmapFactory.decodeResource( getResources(), theme.dialBaseRes);
	    	    
	    balanceDialNormal  = BitmapFactory.decodeResource( getResources(), theme.balanceNormalRes);
	    balanceDialPressed = BitmapFactory.decodeResource( getResources(), theme.balancePressedRes);
	    stereoDialNormal   = BitmapFactory.decodeResource( getResources(), theme.stereoNormalRes);
	    stereoDialPressed  = BitmapFactory.decodeResource( getResources(), theme.stereoPressedRes);
	    effectDialNormal  = BitmapFactory.decodeResource( getResources(), theme.effectNormalRes);
	    effectDialPressed = BitmapFactory.decodeResource( getResources(), theme.effectPressedRes);
	    
	    balanceLabelImage = BitmapFactory.decodeResource(getResources(), theme.balanceLabelRes);
	    bassLabelImage    = BitmapFactory.decodeResource(getResources(), theme.bassLabelRes);
	    trebleLabelImage  = BitmapFactory.decodeResource(getResources(), theme.trebleLabelRes);
	    stereoLabelImage  = BitmapFactory.decodeResource(getResources(), theme.stereoLabelRes);
	    
	    gaplessOffImage  = BitmapFactory.decodeResource(getResources(),   theme.gaplessOffRes);
	    gaplessOnImage = BitmapFactory.decodeResource(getResources(),   theme.gaplessOnRes);
	    monoOffImage  = BitmapFactory.decodeResource(getResources(),  theme.monoOffRes);
	    monoOnImage = BitmapFactory.decodeResource(getResources(),  theme.monoOnRes);
	}

	private void createKnobs() {
		//Create balance knob
		balanceKnob = new RotaryDialView(
							  context, 
							  AngleConverter.barToAngle(Options.nativeLibBalance),
							  
							  balanceDialNormal,
							  balanceDialPressed,
							  dialBase
						);
		balanceKnob.setAction(
								new RotaryDialView.DialListener() {
									
									@Override
									public void onDialChanged() {
										// The angle is converted to a bar value and truncated to
										// int before it is stored and passed to
										// AngleConverter.setLevel.
										Options.nativeLibBalance = (int) AngleConverter.angleToBar(balanceKnob.getAngle());
									    AngleConverter.setLevel(Options.nativeLibBalance);
									}
								}
							);
		// Ids 1 to 4 anchor the BELOW and ALIGN_LEFT rules in the layout methods, so they must
		// stay distinct.
		balanceKnob.setId(1);

		// Starts at the angle for the current volume percent read from VolumeController, not at a
		// stored option.
		stereoKnob = new DialPointerView(
								   context,
								   AngleConverter.percentToAngle(VolumeController.readVolumePercent(this)),
								   
								   stereoDialNormal,
								   stereoDialPressed,
								   dialBase
						);
        stereoKnob.setAction(
								new DialPointerView.DialPointerListener() {
									
									@Override
									public void onDialChanged() {
										// Fractional percents are truncated, so an angle that
										// converts to 42.9 sets 42.
										int volumePercent = (int) AngleConverter.angleToPercent(stereoKnob.getAngle());
										VolumeController.setVolumePercent(context, volumePercent);
									}
								}
							);
        stereoKnob.setId(2);

		bassKnob = new DialCoverView(   context, 
								  AngleConverter.scaleToAngle(Options.nativeLibBassEffectLevel),
								  
								  effectDialNormal,
								  effectDialPressed,
								  dialBase 
					  );
		bassKnob.setAction(
								new DialCoverView.DialCoverListener() {
									
									@Override
									public void onDialChanged() {
										// Same pattern as the balance dial: convert, truncate,
										// store, then pass the level to
										// AngleConverter.setDisplayMode.
										Options.nativeLibBassEffectLevel = (int) AngleConverter.angleToScale(bassKnob.getAngle());
									    AngleConverter.setDisplayMode(Options.nativeLibBassEffectLevel);
									}
								}
							);
		bassKnob.setId(3);

		// Unlike the other dials, treble starts from a stored raw angle rather than a converted
		// value. onPause saves that angle, while the listener stores the converted level in a
		// separate field.
		trebleKnob = new DialCoverView(   context, 
				  Options.nativeLibTrebleAngle,
				  
				  effectDialNormal,
				  effectDialPressed,
				  dialBase
				);
		trebleKnob.setAction(
								new DialCoverView.DialCoverListener() {
									
									@Override
									public void onDialChanged() {
										Options.nativeLibTrebleEffectLevel = (int) AngleConverter.angleToDial(trebleKnob.getAngle());
									    AngleConverter.setOverlayMode(Options.nativeLibTrebleEffectLevel);
									}
								}
							);
		trebleKnob.setId(4);
	}
	
	private void createLabelViews(){
	    bassLabelView = new ImageView(context);
	    bassLabelView.setImageBitmap(bassLabelImage);
	    
	    trebleLabelView = new ImageView(context);
	    trebleLabelView.setImageBitmap(trebleLabelImage);
	    
	    stereoLabelView = new ImageView(context);
	    stereoLabelView.setImageBitmap(stereoLabelImage);
	    
	    balanceLabelView = new ImageView(context);
	    balanceLabelView.setImageBitmap(balanceLabelImage);
	}
	
	private void createToggleButtons(){
		//Create gapless button
		LevelListDrawable gaplessDrawable = new LevelListDrawable();
		// Level 0 shows the off image and level 1 the on image; the click handler and
		// layoutToggleButtons pick the level from Options.gaplessPlayback.
		gaplessDrawable.addLevel(0, 0, new BitmapDrawable( getResources(), 
	                                                      gaplessOffImage
		                              )
				    );

		gaplessDrawable.addLevel(1, 1, new BitmapDrawable( getResources(), 
				                                              gaplessOnImage
		                                      )
		                        );

		
		gaplessButton = new ImageButton(context);
		gaplessButton.setImageDrawable(gaplessDrawable);
		gaplessButton.setAdjustViewBounds(true);
		gaplessButton.setBackgroundColor(getResources().getColor(android.R.color.black));
		// Buttons can have minimal dimensions, applies for all width metrics.
		gaplessButton.setMinimumWidth(gaplessOffImage.getWidth());
		// The minimum and maximum both equal the off image's size, which pins the button to the
		// bitmap's dimensions; zero padding lets the image fill it edge to edge.
		gaplessButton.setMaxWidth(gaplessOffImage.getWidth());
		gaplessButton.setMinimumHeight(gaplessOffImage.getHeight());
		gaplessButton.setMaxHeight(gaplessOffImage.getHeight());
		gaplessButton.setPadding(0,0,0,0);
		//Define the action
		gaplessButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Get image button
				ImageButton b = (ImageButton)view;
				
				//Toggle option
				Options.gaplessPlayback = !Options.gaplessPlayback;
				
				//Set image level
				if (Options.gaplessPlayback) b.setImageLevel(1);
				else b.setImageLevel(0);
			}
		});
		
	    //Create mono button
		LevelListDrawable monoDrawable = new LevelListDrawable();
		monoDrawable.addLevel(0, 0, new BitmapDrawable( getResources(), 
				  monoOffImage
                )
		);

		monoDrawable.addLevel(1, 1, new BitmapDrawable( getResources(), 
									monoOnImage
                                  )
							);

		// Built the same way as the gapless button, but bound to Options.isStereo2Mono.
		monoButton = new ImageButton(context);
		monoButton.setImageDrawable(monoDrawable);
		monoButton.setAdjustViewBounds(true);
		monoButton.setBackgroundColor(getResources().getColor(android.R.color.black));
		// Buttons can have minimal dimensions, applies for all width metrics.
		monoButton.setMinimumWidth(monoOffImage.getWidth());
		monoButton.setMaxWidth(monoOffImage.getWidth());
		monoButton.setMinimumHeight(monoOffImage.getHeight());
		monoButton.setMaxHeight(monoOffImage.getHeight());
		monoButton.setPadding(0,0,0,0);
		//Define the action
		monoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//Get image button
				ImageButton b = (ImageButton)view;
				
				//Toggle option
				Options.isStereo2Mono = !Options.isStereo2Mono;
				
				//Set image level
				if (Options.isStereo2Mono) b.setImageLevel(1);
				else b.setImageLevel(0);
			}
		});
	}
	
	private void createLayout(){
		//Create root layout
		rootLayout = new RelativeLayout(context);
		// Opaque ARGB background color behind all views.
		rootLayout.setBackgroundColor(0xFF141414);
				
		//Add all views
		rootLayout.addView(bassLabelView);
		// Adding a view with no params gives it default wrap-content RelativeLayout params, which
		// the layout methods then edit.
		rootLayout.addView(trebleLabelView);
		rootLayout.addView(stereoLabelView);
		rootLayout.addView(balanceLabelView);
		rootLayout.addView(stereoKnob);
		rootLayout.addView(balanceKnob);
		rootLayout.addView(bassKnob);
		rootLayout.addView(trebleKnob);
		rootLayout.addView(gaplessButton);
		rootLayout.addView(monoButton);
	}
	
	private void layoutKnobs(){
		//Layout treble knob
		layoutParams = (RelativeLayout.LayoutParams) trebleKnob.getLayoutParams();
		// The top margin is a seventh of the balance dial's height, and the right margin is 1/48
		// of the screen width, e.g. 10 px on a 480 px wide screen.
		layoutParams.setMargins(
								0, 
								balanceDialNormal.getHeight()/7,
								displayMetrics.widthPixels/48, 
								0
					);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		//Layout bass knob
		layoutParams = (RelativeLayout.LayoutParams) bassKnob.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.BELOW, trebleKnob.getId());
		// Integer division: an 800 px tall screen leaves a 32 px gap below the treble knob.
		layoutParams.setMargins(
								0, 
			                    displayMetrics.heightPixels/25,
			                    displayMetrics.widthPixels/48,
			                    0
				   );
		
		//layout balance Knob
		layoutParams = (RelativeLayout.LayoutParams) balanceKnob.getLayoutParams();
		// The negative left margin pushes the balance knob past the parent's left edge, by 10 px
		// at 480 px width. With no rules added, it sits at the top left.
		layoutParams.setMargins(
								-displayMetrics.widthPixels/48,
								displayMetrics.heightPixels/52, 
								0, 
								0
					);
		
		//Layout Stereo knob
		layoutParams = (RelativeLayout.LayoutParams) stereoKnob.getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, balanceKnob.getId());
		// The height is divided as a double and then truncated: 800 / 6.2 is about 129.03, giving
		// 129 px.
		layoutParams.setMargins(
								displayMetrics.widthPixels/48, 
								(int) (displayMetrics.heightPixels/6.2), 
								0, 
								0
					);
	}
	
	private void layoutLabels(){
	    //Shift treble view
	    layoutParams = (RelativeLayout.LayoutParams) trebleLabelView.getLayoutParams();
	    layoutParams.addRule(RelativeLayout.BELOW, trebleKnob.getId());
	    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, trebleKnob.getId());
	    // Half the width difference centers the label under its dial, e.g. a 200 px dial and a 120
	    // px label give 40 px. The negative top margin, a twentieth of the dial height, pulls the
	    // label up over the dial's lower edge.
	    layoutParams.setMargins(
				    (effectDialNormal.getWidth()-trebleLabelImage.getWidth())/2, 
				    -effectDialNormal.getHeight()/20, 
				    0, 
				    0
	               );

	    //Shift bass label
	    layoutParams = (RelativeLayout.LayoutParams) bassLabelView.getLayoutParams();
	    layoutParams.addRule(RelativeLayout.BELOW, bassKnob.getId());
	    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, bassKnob.getId());
	    layoutParams.setMargins(
				    (effectDialNormal.getWidth()-bassLabelImage.getWidth())/2, 
				    -effectDialNormal.getHeight()/20, 
				    0, 
				    0
	              );

	    //Shift balance label
	    layoutParams = (RelativeLayout.LayoutParams) balanceLabelView.getLayoutParams();
	    layoutParams.addRule(RelativeLayout.BELOW, balanceKnob.getId());
	    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, balanceKnob.getId());
	    // Same centering, but the label overlaps the dial by an eighth of the dial's height; the
	    // stereo label below overlaps by a fourteenth.
	    layoutParams.setMargins(
				    (balanceDialNormal.getWidth()-balanceLabelImage.getWidth())/2, 
				    -balanceDialNormal.getHeight()/8, 
				    0, 
				    0
	              );

	    //Shift stereo label
	    layoutParams = (RelativeLayout.LayoutParams) stereoLabelView.getLayoutParams();
	    layoutParams.addRule(RelativeLayout.BELOW, stereoKnob.getId());
	    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, stereoKnob.getId());
	    layoutParams.setMargins(
				    (stereoDialNormal.getWidth()-stereoLabelImage.getWidth())/2, 
				    -stereoDialNormal.getHeight()/14, 
				    0, 
				    0
	            );
	}
	
    /**
     * A new drawable starts at level 0, so each button's level is set from Options before the
     * screen is shown.
     */
    private void layoutToggleButtons(){
		//Restore gapless
		if (Options.gaplessPlayback) gaplessButton.setImageLevel(1);
		else gaplessButton.setImageLevel(0);
				
		//Shift gapless
        layoutParams = (RelativeLayout.LayoutParams) gaplessButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // On SDK versions above 10 the bottom margins are larger fractions of the height. The
        // gapless margin adds the mono image height so the gapless button stacks above the mono
        // button. At 800 px tall that is 114 plus the mono height, against mono's 100, leaving a
        // 14 px gap.
        if(android.os.Build.VERSION.SDK_INT > 10){
            layoutParams.setMargins(
                                    0, 
                                    0,
                                    displayMetrics.widthPixels/48,
                                    displayMetrics.heightPixels/7 + monoOffImage.getHeight()
            );
        }else{
            // On older versions, at 800 px tall, the margin is 88 plus the mono height, against
            // mono's 72, leaving a 16 px gap.
            layoutParams.setMargins(
                                    0, 
                                    0,
                                    displayMetrics.widthPixels/48,
                                    displayMetrics.heightPixels/9 + monoOffImage.getHeight()
            );
        }
			
	    //Restore mono
	    if (Options.isStereo2Mono) monoButton.setImageLevel(1);
	    else monoButton.setImageLevel(0);
	    
	    //Shift mono
        layoutParams = (RelativeLayout.LayoutParams) monoButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if(android.os.Build.VERSION.SDK_INT > 10){
            layoutParams.setMargins(
                                    0, 
                                    0,
                                    displayMetrics.widthPixels/48, 
                                    displayMetrics.heightPixels/8
            );
        }else{
            layoutParams.setMargins(
                                    0, 
                                    0,
                                    displayMetrics.widthPixels/48, 
                                    displayMetrics.heightPixels/11
            );
        }
    }
	
	/**
	 * Stores the treble knob's angle, truncated to int, so the next start reopens that dial at the
	 * same position, then persists all Options values through OptionsStore.
	 */
	protected void onPause() {
		super.onPause();

		//Keep the treble dial angle
		Options.nativeLibTrebleAngle         = (int) trebleKnob.getAngle();		
		
		//Save options
		OptionsStore.saveSettings(this);		
	}
}
