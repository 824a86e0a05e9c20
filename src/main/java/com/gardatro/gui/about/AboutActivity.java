package com.gardatro.gui.about;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.MainActivity;
import com.gardatro.licensing.RegisterActivity;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.SkinPlayerView;
import unnamed.ViewFactory;

public class AboutActivity extends AstroPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.ABOUT);

		String ratingLink = "";
		
        // The rating link stays empty unless the market mode reports a store. When present, its
        // URL is the prefix from getDetailsLink with the package id appended, and the link is
        // placed first in the details HTML.
        if (AppConfig.marketMode.isMarketAvailable())
        {
        	ratingLink = "<br /><a href=\"" + AppConfig.marketMode.getDetailsLink() + "com.astroplayerdarfm\">"
				+ getString(R.string.SET_RATING) + "</a><br /><br>";
        }
        
        String regInfo = getString(R.string.IF_HAVE_KEY_ENTER);
        // Only the last four characters of the registration prompt get the blue colour and
        // underline. For a 30-character prompt the spans cover indexes 26 to 30. A prompt shorter
        // than four characters would give a negative start, and setSpan would throw.
        Spannable spannable = new SpannableString(regInfo);
    	spannable.setSpan(new ForegroundColorSpan(Color.rgb(92, 92, 255)), 
    			regInfo.length() - 4, regInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), regInfo.length() - 4, regInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        TextView licenseInfo = ViewFactory.createTextView(this);
        // The whole text view is clickable, not just the highlighted tail, and any tap opens the
        // registration screen.
        licenseInfo.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				openRegisterActivity();
			}
		});
        licenseInfo.setText(spannable);
        
        TextView copyright = ViewFactory.createTextView(this);
        
		// App name and version are read when the screen is built. The string is parsed as HTML, so
		// the anchor becomes a link span and the font tag sets the heading colour.
		String copyrightString = "<br /><b><font size=-1 color=#F4A500>" 
				+ DialogUtils.getAppName(this) + " v" + DialogUtils.getVersionName(this)
				+ "</font></b><br />&copy; Copyright 2009 - 2014 "  
				+ "<a href=\"http://player.example/\">Example Soft</a>. All rights reserved. <br /><br />"
				;
		       	
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on.
        copyright.setText(Html.fromHtml(copyrightString), TextView.BufferType.SPANNABLE);

        TextView details = ViewFactory.createTextView(this);
        
        details.setText(Html.fromHtml(
        		ratingLink
				+ "<b>" + getString(R.string.FORUM) + ":</b> <br />"
				+ "<a href=\"http://www.player.example/forum\">http://www.player.example/forum</a> <br /><br />" 
				+ "<b>" + getString(R.string.WIKI) + ":</b> <br />"
				+ "<a href=\"http://www.player.example/wiki \">http://www.player.example/wiki </a> <br /><br />" 
				+ "<b>" + getString(R.string.SUPPORT_FEEDBACK) + ":</b> <br />"
				+ getString(R.string.SEND_US_COMMENTS)
				+ " <br /> "
				+ "<a href=\"http://www.player.example/Support.shtml\">"
				+ getString(R.string.SUPPORT_FORM) + "</a><br />" 
				+ buildScreenDesignerInfo()
				+ "<br /><b>" + getString(R.string.TRANSLATORS) + " </b> <br />" 
				+ "Simplified Chinese:  Wen Li <br />"
				+ "Belorussian:  Oleg Kuzmin <br />"
				+ "Japanese:  Sakura77 <br />"
				+ "French:  Pierrot <br />"
				+ "Ukrainian:  dnipro_fan <br />"
				+ "Polish:  wisla <br />"
				+ "Dutch:  Tulpje <br />"
				+ "German:  bergwanderer <br />"
				+ "Italian:  gelato <br />"
				+ "Hungarian:  duna88 <br />"
				+ "Swedish:  Fjaril <br />"
				+ "Spanish:  sol_y_luna  <br />"
				+ "Traditional Chinese:  Taipei_Reader <br />"
				+ "<br /><b>License agreement: </b> <br />"
				+ "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND"
				+ " CONTRIBUTORS \"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES,"
				+ " INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF "
				+ "MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE "
				+ "DISCLAIMED. IN NO EVENT SHALL THE AUTHORS OR CONTRIBUTORS BE"
				+ " LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, "
				+ "EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT "
				+ "LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;"
				+ " LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION)"
				+ " HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER "
				+ "IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR "
				+ "OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE,"
				+ " EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE. <br /><br />"
				+ "<b>Third-party libraries:</b><br />"
				+"Example Radio App uses the following open "
				+ "source libraries: <br />"
				+ "* Mpglib from the <a href=\"http://mpg123.org/\">Mpg123 "
				+ "package</a> Copyright (C) Michael Hipp. Mpglib is licensed"
				+ " under the <a href=\"http://www.gnu.org/licenses/old-licenses/lgpl-2.1.html\""
				+ ">LGPL 2.1"
				+ "</a> Copy of the <a href=\"http://www.player.example/libraries/mpg123-ap-1.10.1.tar\""
				+ ">Mpg123 source</a>"
				+ "<br />* <a href=\"http://flac.sourceforge.net\">Flac</a> "
				+ "Copyright (C) 2000 - 2009 Josh Coalson. Flac is licensed"
				+ " under <a href=\"http://flac.cvs.sourceforge.net/viewvc/flac/flac/COPYING.Xiph\">Xiph.org's BSD license</a>"
				+ "<br />* <a href=\"http://dev.vinux-project.org/sonic/\">Sonic lib</a>"
				+ " Copyright (C) Bill Cox. Sonic lib is licensed under the"
				+ " <a href=\"http://www.gnu.org/licenses/old-licenses/lgpl-2.1.html\">"
				+ "LGPL 2.1</a>. Copy of the <a href=\"http://www.player.example/libraries/sonic-ndk.tar.gz\">Sonic lib sources"
				+ "</a>"
				+ "<br /><br />* <a href=\"http://developer.kde.org/~wheeler/taglib.html\">TagLib</a> "
				+ "is licensed under the <a href=\"http://www.gnu.org/licenses/lgpl.html\">"
				+ "GNU Lesser General Public License (LGPL)</a> and <a href=\"http://www.mozilla.org/MPL/1.1/\">"
				+ "Mozilla Public License (MPL)</a>. Copy of the <a href=\"http://player.example/libraries/taglib-1-7.tar\">"
				+ "TagLib sources</a>"
				+ "<br /><br />"
				+ buildSystemInfo()
				), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes the URL spans from Html.fromHtml respond to taps; without it
        // the links are drawn but do nothing.
        details.setMovementMethod(LinkMovementMethod.getInstance());
        copyright.setMovementMethod(LinkMovementMethod.getInstance());

        Spannable spans = (Spannable)copyright.getText();

        // The purchase URL is built the same way as the rating link: the details-link prefix with
        // a package id appended.
        final String purchaseUrl = AppConfig.marketMode.getDetailsLink() + "com.astroplayerkey";
		ClickableSpan clickSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
                // openUrl's result is treated as success. When it is false, a toast shows the hint
                // string with the market name formatted into its placeholder.
                boolean fError = DialogUtils.openUrl(AboutActivity.this, purchaseUrl);
				if (!fError)
				{
					DialogUtils2.postToast(String.format(
							getString(R.string.UNABLE_TO_PURCHASE_HINT), 
							AppConfig.marketMode.getMarketName()), 
							AboutActivity.this);
				}
			}
		};

		int clickPos = copyright.getText().toString().lastIndexOf(getString(R.string.CLICK_HERE));
		if (clickPos > -1)
		{
		}

		// The views are added top to bottom in this order, and the ScrollView holds the single
		// LinearLayout child.
		ScrollView scrollView = new ScrollView(this);
        LinearLayout vwParent = new LinearLayout(this);
        vwParent.setOrientation(LinearLayout.VERTICAL);

        vwParent.addView(licenseInfo);
        vwParent.addView(copyright);
        vwParent.addView(details);

        scrollView.addView(vwParent);
        setContentView(scrollView);
    }


	/**
	 * Returns an HTML fragment: a bold heading, then three label/value lines for Android version,
	 * phone model and product name, each ending in a line break. The values are inserted as
	 * returned, with no escaping.
	 */
	private String buildSystemInfo() 
	{
		String androidVersion = DeviceInfo.getAndroidVersion();
		String model = DeviceInfo.getPhoneModel();
	
		StringBuilder buff = new StringBuilder();
		buff.append("<b>")
			.append(getString(R.string.SYSTEM_INFORMATION)).append(":</b> <br />")
			.append(getString(R.string.ANDROID_VERSION)).append(": ").append(androidVersion).append("<br />")
			.append(getString(R.string.PHONE_MODEL)).append(": ").append(model).append("<br />")
			.append(getString(R.string.PRODUCT_NAME)).append(": ").append(DeviceInfo.getProductName()).append("<br />");
		return buff.toString();
	}
	

	
	/**
	 * Returns an HTML credit for the active skin's designer, or an empty string in any of these
	 * cases: isMusicViewHidden returns false, the controls view is not a SkinPlayerView, the
	 * designer name is null or empty, or something throws. A thrown exception is logged and never
	 * reaches the caller.
	 */
	private String buildScreenDesignerInfo()
	{
		String result = "";
		boolean playerView = MainActivity.isMusicViewHidden();
		
		try
		{
			if (!playerView)
			{
				return result;
			}
			View screen = MainActivity.getActiveScreen().getControlsView();
			if (screen instanceof SkinPlayerView) 
			{
				SkinPlayerView skinPlayerView = (SkinPlayerView) screen;
				String name = skinPlayerView.getDesignerName();
				String href = skinPlayerView.getDesignerUrl();
			
				if (name == null || "".equals(name))
				{
					return result;
				}
				
				String link = "";
				// The designer URL is optional; without it only the name is shown. When present,
				// the URL serves as both the target and the visible text, preceded by three
				// spaces.
				if (href != null && !"".equals(href))
				{
					link = "<a href=\"" + href + "\">" + "   " + href + "</a>";
				}
					
				StringBuilder buff = new StringBuilder();
				buff.append("<br />")
				.append("<b>").append(getString(R.string.SCREEN_DESIGN)).append(":</b> <br />")
					.append(name).append("<br /> ").append(link);
				result = buff.toString();
			}
		}
		catch(Exception e) 
		{
			ExceptionLogger.logException(e);
		}
		return result;
	}
	
	/**
	 * Starts RegisterActivity with FLAG_ACTIVITY_NEW_TASK and does not finish this activity.
	 */
	public void openRegisterActivity()
	{
		Intent i = new Intent(this, RegisterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
	}
}
