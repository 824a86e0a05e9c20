/*
 * Turns skin layout text into views in a single pull-parser pass. Views whose tags are still open
 * are kept on one stack, and open groups on a second stack, so each new view is added to the
 * nearest open group. The first tag becomes the root and also carries the skin's design settings.
 * Each android:id gets a generated view id, stored under its name for findView. Views with button
 * images also register a ButtonState in the SkinPlayerView. Call findView only after inflate has
 * filled the name map; release clears that map.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a skin's view tree from its layout text, an XML file in the skin folder written like an
 * Android layout (LinearLayout, FrameLayout, ScrollView, ViewFlipper, ImageButton, ImageView,
 * TextView, SeekBar, ListView, View) with "android:" attributes. Views are named by
 * android:id="@+id/name" and found again with findView. A button's skin images (image_normal,
 * image_pressed, background_normal, background_pressed, image_on, image_on_pressed, image_alt,
 * image_alt_pressed) and the root's design attributes (background_top, background_mid,
 * background_bottom, seekbar_background, seekbar_progress, seekbar_thumb, playlist_text_color,
 * playlist_text_size, playstate_text_color, lyrics_text_color, lyrics_text_size, author_name,
 * author_url, ...) go to the SkinPlayerView. Image paths are relative to the skin folder, or "@"
 * resource references.
 */
public class SkinViewInflater {

    private final Context context;
    private final SkinPlayerView skinView;
    private final String skinFolder;
    /**
     * Maps a layout name to its generated view id. If a name appears twice, the later view's id
     * replaces the earlier one.
     */
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    public SkinViewInflater(Context context, SkinPlayerView skinView, String skinFolder) {
        this.context = context;
        this.skinView = skinView;
        this.skinFolder = skinFolder;
    }

    /** The root view of the layout text, or null when it cannot be read. */
    public View inflate(String xml) {
        // Any exception, such as malformed XML, a bad number or a bad colour, is logged and makes
        // the whole result null; a partly built tree is never returned.
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            View root = null;
            ArrayDeque<ViewGroup> parents = new ArrayDeque<ViewGroup>();
            ArrayDeque<View> open = new ArrayDeque<View>();
            // Starts from the current event so the start of the document is seen, then advances
            // with next until the end of the document.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Map<String, String> attrs = new HashMap<String, String>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        // Removes the eight-character "android:" prefix, so "android:id" and "id"
                        // share a key. When both are present, the one later in attribute order
                        // wins.
                        attrs.put(name.startsWith("android:") ? name.substring(8) : name, parser.getAttributeValue(i));
                    }
                    View view = createView(parser.getName(), attrs);
                    // The first start tag becomes the root and is not added to any parent; its
                    // attributes also feed applyDesign.
                    if (root == null) {
                        root = view;
                        applyDesign(attrs);
                    } else if (!parents.isEmpty()) {
                        parents.peek().addView(view, layoutParams(parents.peek(), attrs));
                    }
                    // Every view is pushed here so each end tag pops its own start tag; groups
                    // also go on parents so both stacks stay in step.
                    open.push(view);
                    if (view instanceof ViewGroup) {
                        parents.push((ViewGroup) view);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    View view = open.pop();
                    if (view instanceof ViewGroup) {
                        parents.pop();
                    }
                }
            }
            // The root has no parent to give it layout params, so when none are set it gets
            // match_parent for both width and height.
            if (root != null && root.getLayoutParams() == null) {
                root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            return root;
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            return null;
        }
    }

    /** The view named so inside root (root included), or null. */
    public View findView(View root, String name) {
        // Ids come from generateViewId, so a name only resolves inside trees built by this
        // inflater. The method returns null for an unknown name or a null root.
        Integer id = ids.get(name);
        return id == null || root == null ? null : root.findViewById(id);
    }

    public void release() {
        // After release, every findView call returns null until inflate runs again.
        ids.clear();
    }

    private View createView(String tag, Map<String, String> attrs) {
        View view;
        if ("LinearLayout".equals(tag)) {
            LinearLayout layout = new LinearLayout(context);
            // Any orientation other than exactly "vertical", including a missing one, gives a
            // horizontal layout.
            layout.setOrientation("vertical".equals(attrs.get("orientation")) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (attrs.containsKey("gravity")) {
                layout.setGravity(gravity(attrs.get("gravity")));
            }
            view = layout;
        } else if ("FrameLayout".equals(tag)) {
            view = new FrameLayout(context);
        } else if ("ScrollView".equals(tag)) {
            view = new ScrollView(context);
        } else if ("ViewFlipper".equals(tag) || "ViewAnimator".equals(tag)) {
            view = new ViewFlipper(context);
        } else if ("ImageButton".equals(tag)) {
            view = new ImageButton(context);
        } else if ("ImageView".equals(tag)) {
            view = new ImageView(context);
        } else if ("TextView".equals(tag)) {
            TextView text = new TextView(context);
            // Without textSize the size is 14 raw pixels. With it, dimension converts the value,
            // so "12sp" at density 2 becomes 24 px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, attrs.containsKey("textSize") ? dimension(attrs.get("textSize")) : 14);
            // parseColor throws on an unreadable colour, and the catch in inflate then turns the
            // whole layout into null.
            text.setTextColor(attrs.containsKey("textColor") ? Color.parseColor(attrs.get("textColor")) : Color.WHITE);
            if (attrs.containsKey("text")) {
                text.setText(attrs.get("text"));
            }
            if (attrs.containsKey("gravity")) {
                text.setGravity(gravity(attrs.get("gravity")));
            }
            // Only the exact string "true" makes the text single-line; a missing attribute means
            // multi-line.
            text.setSingleLine("true".equals(attrs.get("singleLine")));
            view = text;
        } else if ("SeekBar".equals(tag)) {
            view = new SeekBar(context);
        } else if ("ListView".equals(tag)) {
            view = new ListView(context);
        } else {
            // An unknown tag still yields a plain View, so parsing continues and the tag's
            // attributes still apply.
            view = new View(context);
        }
        String id = attrs.get("id");
        if (id != null) {
            // The name is the text after the first '/': "@+id/play" gives "play", and a value
            // without '/' is used whole.
            String name = id.substring(id.indexOf('/') + 1);
            int viewId = View.generateViewId();
            view.setId(viewId);
            ids.put(name, viewId);
            // The key is always written in the "@+id/" form, so "@id/play" is stored as
            // "@+id/play". Only views with an id and image_normal or background_normal get a
            // button state.
            if (attrs.containsKey("image_normal") || attrs.containsKey("background_normal")) {
                addButtonState(id.startsWith("@+id/") ? id : "@+id/" + name, attrs);
            }
        }
        String background = attrs.get("background");
        if (background != null) {
            // A value starting with '#' is read as a colour; anything else is a path loaded
            // through the skin view.
            if (background.startsWith("#")) {
                view.setBackgroundColor(Color.parseColor(background));
            } else {
                // If the drawable cannot be loaded, the view keeps its default background.
                Drawable d = skinView.loadDrawable(path(background));
                if (d != null) {
                    view.setBackgroundDrawable(d);
                }
            }
        }
        String src = attrs.get("src");
        // src applies to ImageView and to ImageButton, which extends it; any other view ignores
        // src.
        if (src != null && view instanceof ImageView) {
            Drawable d = skinView.loadDrawable(path(src));
            if (d != null) {
                ((ImageView) view).setImageDrawable(d);
            }
        }
        if (attrs.containsKey("padding")) {
            // A single padding value is applied to all four sides.
            int p = dimension(attrs.get("padding"));
            view.setPadding(p, p, p, p);
        }
        return view;
    }

    private void addButtonState(String key, Map<String, String> attrs) {
        // ButtonState is an inner class of SkinPlayerView, so it is created through skinView.
        SkinPlayerView.ButtonState state = skinView.new ButtonState();
        state.id = key;
        // Any image attribute that is missing or empty becomes a null path.
        state.imageNormal = path(attrs.get("image_normal"));
        state.imagePressed = path(attrs.get("image_pressed"));
        state.backgroundNormal = path(attrs.get("background_normal"));
        state.backgroundPressed = path(attrs.get("background_pressed"));
        state.imageOn = path(attrs.get("image_on"));
        state.imageOnPressed = path(attrs.get("image_on_pressed"));
        state.imageAlt = path(attrs.get("image_alt"));
        state.imageAltPressed = path(attrs.get("image_alt_pressed"));
        // A second button with the same key replaces the earlier state.
        skinView.buttonStates.put(key, state);
    }

    private void applyDesign(Map<String, String> attrs) {
        // These six are set on every inflate and become null when the root omits them.
        skinView.setDsgnBackgroundTop(path(attrs.get("background_top")));
        skinView.setDsgnBackgroundMid(path(attrs.get("background_mid")));
        skinView.setDsgnBackgroundBottom(path(attrs.get("background_bottom")));
        skinView.setDsgnBackgroundSeekBar(path(attrs.get("seekbar_background")));
        skinView.setDsgnProgressSeekBar(path(attrs.get("seekbar_progress")));
        skinView.setDsgnThumbSeekBar(path(attrs.get("seekbar_thumb")));
        // The remaining settings are applied only when present, leaving the skin view's current
        // values untouched otherwise.
        if (attrs.containsKey("select_playlist_background")) {
            skinView.setDsgnBackgroundSelectPlayList(path(attrs.get("select_playlist_background")));
        }
        if (attrs.containsKey("small_progress_foreground")) {
            skinView.setDsgnForegroundSmallProgress(path(attrs.get("small_progress_foreground")));
        }
        if (attrs.containsKey("small_progress_background")) {
            skinView.setDsgnBackgroundSmallProgress(path(attrs.get("small_progress_background")));
        }
        if (attrs.containsKey("playlist_text_color")) {
            skinView.setColorTextPlaylist(Color.parseColor(attrs.get("playlist_text_color")));
        }
        if (attrs.containsKey("playlist_text_size")) {
            // Sizes here must be plain integers; "14sp" would throw and make inflate return null.
            skinView.setTextSizePlaylist(Integer.parseInt(attrs.get("playlist_text_size")));
        }
        if (attrs.containsKey("playstate_text_color")) {
            skinView.setColorTextPlayState(Color.parseColor(attrs.get("playstate_text_color")));
        }
        if (attrs.containsKey("lyrics_text_color")) {
            skinView.setColorTextLyrics(Color.parseColor(attrs.get("lyrics_text_color")));
        }
        if (attrs.containsKey("lyrics_text_size")) {
            skinView.setTextSizeLyrics(Integer.parseInt(attrs.get("lyrics_text_size")));
        }
        if (attrs.containsKey("playlist_left_padding")) {
            skinView.setLeftTextPaddingPlayList(Integer.parseInt(attrs.get("playlist_left_padding")));
        }
        // The author name and url are passed on even when absent, as null.
        skinView.setDesignerName(attrs.get("author_name"));
        skinView.setDesignerUrl(attrs.get("author_url"));
    }

    /** A skin path: "@type/name" as is, an absolute path as is, else relative to the skin folder. */
    private String path(String value) {
        // A missing or empty value gives null, which callers treat as "no image".
        if (value == null || value.length() == 0) {
            return null;
        }
        // "@" references and absolute paths pass through unchanged for the skin view to resolve.
        if (value.startsWith("@") || value.startsWith("/")) {
            return value;
        }
        // For skin folder "skins/blue" and value "play.png" the result is "skins/blue/play.png".
        return new File(skinFolder, value).getPath();
    }

    /**
     * The params class follows the parent so the parent accepts them. Weight applies only in a
     * LinearLayout, and gravity in linear and frame layouts; ScrollView and ViewFlipper are
     * FrameLayouts, so they take the frame branch.
     */
    private ViewGroup.LayoutParams layoutParams(ViewGroup parent, Map<String, String> attrs) {
        int width = size(attrs.get("layout_width"));
        int height = size(attrs.get("layout_height"));
        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (attrs.containsKey("layout_weight")) {
                params.weight = Float.parseFloat(attrs.get("layout_weight"));
            }
            if (attrs.containsKey("layout_gravity")) {
                params.gravity = gravity(attrs.get("layout_gravity"));
            }
            return params;
        }
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            if (attrs.containsKey("layout_gravity")) {
                params.gravity = gravity(attrs.get("layout_gravity"));
            }
            return params;
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    private int size(String value) {
        // A missing width or height counts as wrap_content.
        if (value == null || "wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if ("fill_parent".equals(value) || "match_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return dimension(value);
    }

    /** "12dip", "12dp", "12sp", "12px" or "12" (pixels). */
    private int dimension(String value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Strips every lowercase letter, so "12dip" leaves "12". The dip, dp and sp units are then
        // all multiplied by the same density, so "1.5dp" at density 2 rounds to 3 px.
        String number = value.replaceAll("[a-z]", "");
        float n = Float.parseFloat(number);
        if (value.endsWith("dip") || value.endsWith("dp") || value.endsWith("sp")) {
            n *= density;
        }
        return Math.round(n);
    }

    private int gravity(String value) {
        // Parts split on '|' are ORed together, so "center_vertical|left" gives
        // CENTER_VERTICAL|LEFT. Unknown parts are skipped, and if none is known the result is 0.
        int g = 0;
        for (String part : value.split("\\|")) {
            if ("center".equals(part)) g |= Gravity.CENTER;
            else if ("center_vertical".equals(part)) g |= Gravity.CENTER_VERTICAL;
            else if ("center_horizontal".equals(part)) g |= Gravity.CENTER_HORIZONTAL;
            else if ("left".equals(part)) g |= Gravity.LEFT;
            else if ("right".equals(part)) g |= Gravity.RIGHT;
            else if ("top".equals(part)) g |= Gravity.TOP;
            else if ("bottom".equals(part)) g |= Gravity.BOTTOM;
        }
        return g;
    }
}
