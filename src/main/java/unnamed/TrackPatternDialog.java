/*
 * Lets the user build the track display pattern from a fixed set of %token% names, stored in
 * Options.pattern as tokens joined by " - ". showDialog seeds the selection from parseTokens,
 * appends tokens picked in the chooser list and removes tokens clicked in the preview. On OK it
 * writes the joined result back. Both the OK handler and parseTokens fall back to "%title%" when
 * no token is left, and toColumnName maps each token to a media table column.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardatro.components.options.Options;
import com.gardatro.view.widget.HListView;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

public class TrackPatternDialog {

	public static final String[] patternTokens = {"%artist%", "%album%", "%title%", "%filename%", "%tracknumber%"};
	List<String> selectedTokens = new ArrayList<String>();
	Preference preference;
	
	public TrackPatternDialog(Preference preference){
		this.preference = preference;
	}

	public void showDialog(Context context, LayoutInflater layoutInflater){
		View trackPatternDialogLayout = layoutInflater.inflate(R.layout.track_pattern_dialog_layout, null);
		// parseTokens also rewrites Options.pattern in its cleaned form, even if the dialog is
		// later cancelled.
		selectedTokens = parseTokens();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, patternTokens);
		final ListView list = (ListView)trackPatternDialogLayout.findViewById(R.id.chooserList);
		final StringListAdapter previewAdapter = new StringListAdapter(context, selectedTokens);
		final HListView horizontalList = (HListView)trackPatternDialogLayout.findViewById(R.id.previewList);

		if (list != null){
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tokens already chosen are ignored, so each token appears at most once in the
					// pattern.
					if (!selectedTokens.contains(patternTokens[position])){
						selectedTokens.add(patternTokens[position]);
						previewAdapter.setItems(selectedTokens);
					}
				}
			});
		}

		if (horizontalList != null){
			horizontalList.setAdapter(previewAdapter);
			horizontalList.setOnItemClickListener(new com.gardatro.view.widget.AdapterView.OnItemClickListener(){
				public void onItemClick(com.gardatro.view.widget.AdapterView<?> parent, View view, int position, long id) {
					selectedTokens.remove(position);
					previewAdapter.setItems(selectedTokens);
				}
			});
		}

		new AlertDialog.Builder(context)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Options.pattern = joinPatterns(selectedTokens);
				if (Options.pattern.equals(""))
					Options.pattern = "%title%";
				if (preference != null)
					preference.setSummary(Options.pattern);
			}
		})
		.setNegativeButton(R.string.CANCEL, null)
		.setView(trackPatternDialogLayout).setTitle(R.string.BUILD_PATTERN).create().show();
	}
	
	public static String joinPatterns(List<String> patterns){
		// Appends " - " after every token, then cuts at the last separator: [%artist%, %title%]
		// gives "%artist% - %title%", and an empty list gives "".
		String s = "";
		for (String pattern: patterns)
			s += pattern + " - ";
		if (s.contains(" - ")){
			s = s.substring(0, s.lastIndexOf(" - "));
		}			
		return s;
	}
	
	public static List<String> parseTokens(){
		List<String> patterns = new ArrayList<String>();
		String tempPattern = Options.pattern;
		
		// extracts the known tokens of the current pattern
		int startTokenIndex = tempPattern.indexOf("%");
		int endTokenIndex = tempPattern.lastIndexOf("%");
		// Loops while at least two % remain. Each pass takes the text from the first % to the
		// next, keeps it if it is a known token, and drops everything up to the end of that token.
		// For example, "%album% x %foo%" keeps %album% and skips %foo%.
		while (startTokenIndex != endTokenIndex){
			String subPattern = tempPattern.substring(startTokenIndex + 1);
			String extractedToken = "%" + subPattern.substring(0, subPattern.indexOf("%")) + "%";
			boolean validPattern = false;
			for (String token: patternTokens){
				if (extractedToken.equals(token))
					validPattern = true;
			}
			if (validPattern){
				patterns.add(extractedToken);
			}
			tempPattern = tempPattern.substring(tempPattern.indexOf(extractedToken) + extractedToken.length());
			startTokenIndex = tempPattern.indexOf("%");
			endTokenIndex = tempPattern.lastIndexOf("%");
		}

		// As a side effect, Options.pattern is replaced by the cleaned pattern, or by %title% when
		// no known token was found.
		String joinedPatterns = joinPatterns(patterns);
		if (joinedPatterns.equals(""))
			Options.pattern = "%title%";
		else
			Options.pattern = joinedPatterns;
		
		return patterns;
	}
	
	public static String toColumnName(String pattern){
		// The explicit check turns null into a NullPointerException, and any string outside
		// patternTokens ends in an IllegalArgumentException below.
		if (pattern == null)
			throw new NullPointerException();

		// maps the pattern token to its media table column
		if (pattern.equals("%artist%")) {
			return "T_MEDIA.ARTIST";
		}
		if (pattern.equals("%title%")) {
			return "T_MEDIA.TITLE";
		}
		if (pattern.equals("%album%")) {
			return "T_MEDIA.ALBUM";
		}
		if (pattern.equals("%filename%")) {
			return "T_MEDIA.NAME";
		}
		if (pattern.equals("%tracknumber%")) {
			return "T_MEDIA.TRACK_NUMBER_INT";
		}
		throw new IllegalArgumentException("Illegal argument: " + pattern);
	}
}
