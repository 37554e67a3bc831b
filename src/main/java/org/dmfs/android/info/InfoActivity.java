package org.dmfs.android.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An activity that shows text content from strings, resources, assets or files, optionally with a row of buttons.
 * 
 */
public class InfoActivity extends Activity implements View.OnClickListener
{

	private final static String TAG = "org.dmfs.android.info.InfoActivity";
	private final static Pattern FORMAT_PATTERN = Pattern.compile("%(\\d+\\$|\\(([a-zA-Z_@][a-zA-Z_0-9\\.]*)\\))?([-#+ 0,(]*)(\\d*)((\\.\\d+)?)([bBhHsScCdoxXeEfgGaAtT%n])");
	private final static Pattern TITLE_PATTERN = Pattern.compile("<title>([^<]+)</title>");

	private ViewGroup contentLayout;
	private String title;
	private ViewGroup rootLayout;
	private String reportBody;

	private AssetManager assets;

	private final Html.ImageGetter imageGetter = new AssetImageGetter(this);


	/**
	 * Read the complete content of the given {@link InputStream} and push it to a String.
	 * 
	 * @param stream
	 *            The {@link InputStream} to read.
	 * @return The content of the stream.
	 * @throws IOException
	 */
	private String readStream(InputStream stream) throws IOException
	{
		ByteArrayOutputStream bos = null;
		try
		{

			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[10240];
			int read = stream.read(buffer, 0, 10240);

			while (read > 0)
			{
				bos.write(buffer, 0, read);
				read = stream.read(buffer, 0, 10240);
			}

			stream.close();
			return bos.toString();
		}
		finally
		{
			if (stream != null)
			{
				stream.close();
			}
			if (bos != null)
			{
				bos.close();
			}
		}
	}


	/**
	 * Search a string for &lt;title> elements and use it as title. If there is a title then it's extracted from the String and the String is returned without
	 * the title element.
	 * 
	 * @param content
	 *            The String to search for a title.
	 * @return The same String but without &lt;title> element.
	 */
	private String stripTitle(String content)
	{
		// strip <title >
		java.util.regex.Matcher matcher = TITLE_PATTERN.matcher(content);
		if (matcher.find())
		{
			setTitle(matcher.group(1));
			content = matcher.replaceFirst("");
		}
		return content;
	}


	/**
	 * Insert parameter into a formattable String.
	 * 
	 * @param content
	 *            The formattable String.
	 * @param keywords
	 *            The parameters.
	 * @return The formatted String.
	 */
	private String formatContent(String content, Bundle keywords)
	{
		List<String> keys = keywords != null ? new ArrayList<String>(keywords.keySet()) : new ArrayList<String>(32);
		List<Object> arguments = new ArrayList<Object>(32);

		for (String keyword : keys)
		{
			String str = keywords.getString(keyword);
			if (str != null)
			{
				arguments.add(str);
			}
			else
			{
				arguments.add(Integer.valueOf(keywords.getInt(keyword)));
			}
		}

		int max = 0;
		StringBuilder fixed = new StringBuilder(content.length());

		java.util.regex.Matcher matcher = FORMAT_PATTERN.matcher(content);
		while (matcher.find(max))
		{
			int pos = matcher.start();

			fixed.append(content.substring(max, pos));

			max = matcher.end();

			String keyword = matcher.group(2);
			if (keys.contains(keyword))
			{
				String conversion = matcher.group(7);

				int idx = keys.indexOf(keyword);

				fixed.append('%').append(idx + 1).append('$').append(matcher.group(3)).append(matcher.group(4)).append(matcher.group(5)).append(conversion);

				if ("s".equals(conversion) || "S".equals(conversion))
				{
					if (arguments.get(idx) instanceof Integer)
					{
						arguments.set(idx, getString(((Integer) arguments.get(idx)).intValue()));
					}
				}
			}
			else if (keyword != null && keyword.startsWith("@"))
			{
				fixed.append(resolveVariable(keyword).replaceAll("%", "%%"));
			}
			else if (keyword == null)
			{
				String conversion = matcher.group(7);
				if ("%".equals(conversion) || "n".equals(conversion))
				{
					fixed.append('%').append(conversion);
				}
				else
				{
					fixed.append('%').append(matcher.group());
				}
			}
		}

		fixed.append(content.substring(max));

		return String.format(fixed.toString(), arguments.toArray());
	}


	@TargetApi(14)
	private void applyTheme()
	{
		try
		{
			ActivityInfo returnInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES);
			int theme = returnInfo.theme;

			if (theme == 0)
			{
				theme = getApplicationInfo().theme;
			}
			/*
			 * Fall back to a default theme if no theme or a translucent theme is set.
			 */
			if (theme == 0 || theme == android.R.style.Theme_Translucent || theme == android.R.style.Theme_Translucent_NoTitleBar
				|| theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
			{
				if (Build.VERSION.SDK_INT >= 14)
				{
					setTheme(android.R.style.Theme_DeviceDefault);
				}
				else
				{
					if (Build.VERSION.SDK_INT >= 11)
					{
						setTheme(android.R.style.Theme_Holo);
					}
					else
					{
						setTheme(android.R.style.Theme);
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}


	/**
	 * Create the layout of the buttons from the given parcelable list.
	 * 
	 * @param extra
	 *            The list as parcelable array list.
	 */
	@TargetApi(11)
	private void addButtons(ArrayList<Parcelable> extra)
	{
		if (extra != null && extra.size() != 0)
		{
			final LinearLayout layout;
			if (Build.VERSION.SDK_INT >= 14)
			{
				layout = new LinearLayout(this, null, android.R.attr.buttonBarStyle);
			}
			else if (Build.VERSION.SDK_INT >= 11)
			{
				layout = new LinearLayout(this, null, android.R.attr.buttonBarStyle);
			}
			else
			{
				layout = new LinearLayout(this);
			}
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			int i = 72739297;
			for (Parcelable param : extra)
			{
				i++;
				if (param instanceof Bundle)
				{
					Bundle b = (Bundle) param;
					final Button button;
					if (Build.VERSION.SDK_INT >= 14)
					{
						button = new Button(this, null, android.R.attr.buttonBarButtonStyle);
					}
					else
					{
						button = new Button(this);
					}
					button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

					button.setId(i);
					if (b.containsKey("button_title_string"))
					{
						button.setText(b.getString("button_title_string"));
					}
					else if (b.containsKey("button_title_id"))
					{
						button.setText(b.getInt("button_title_id"));
					}
					else
					{
						continue;
					}
					button.setOnClickListener(this);
					layout.addView(button);
				}
				else
				{
					Log.e(TAG, "invalid type for button definiton: " + param.getClass().getCanonicalName());
				}
			}
			rootLayout.addView(layout);
		}
	}


	/**
	 * Open an asset file respecting the local language.
	 * 
	 * @param assetPath
	 *            The default file name of the asset.
	 * @return An {@link InputStream} to the assets file.
	 * @throws IOException
	 */
	private InputStream openAsset(String assetPath) throws IOException
	{
		try
		{
			String locale = Locale.getDefault().getLanguage();
			return assets.open(locale + "/" + assetPath);
		}
		catch (Exception e)
		{
			// couldn't find a localized asset
			return assets.open(assetPath);
		}
	}


	/**
	 * Build the layout for displaying the content.
	 * 
	 * @param extra
	 *            The list of content items.
	 */
	private void buildContent(ArrayList<Parcelable> extra)
	{
		StringBuilder report = new StringBuilder(8096);

		for (Parcelable data : extra)
		{
			if (data instanceof Bundle)
			{
				Bundle b = (Bundle) data;
				String content = null;
				String contentTitle = null;

				if (b.containsKey("content_string"))
				{
					// it's a string
					content = b.getString("content_string");
				}
				else if (b.containsKey("content_resource"))
				{
					// it's a string resource
					content = getString(b.getInt("content_resource"));
				}
				else if (b.containsKey("content_asset"))
				{
					// it's an asset -> load from assets
					content = readAsset(b.getString("content_asset"));
				}
				else if (b.containsKey("content_file"))
				{
					// it's a file -> load from path
					content = readFile(b.getString("content_file"));
				}
				else
				{
					continue;
				}

				if (b.containsKey("content_title_string"))
				{
					contentTitle = b.getString("content_title_string");
				}
				else if (b.containsKey("content_title_resource"))
				{
					contentTitle = getString(b.getInt("content_title_resource"));
				}

				int titleStyle = b.getInt("content_title_style", 1);

				if (content == null)
				{
					continue;
				}

				View target;
				boolean useHtml = b.getBoolean("html_content", false);

				if (b.containsKey("content_view_id"))
				{
					target = findViewById(b.getInt("content_view_id"));
					if (target == null)
					{
						continue;
					}
				}
				else
				{
					if (!TextUtils.isEmpty(contentTitle) && titleStyle != 0)
					{

						if (titleStyle == 1)
						{
							// prepare a title
							final TextView headerView = new TextView(this);

							// set title and add it to the header container
							headerView.setText(contentTitle);
							headerView.setSingleLine(true);
							headerView.setEllipsize(TextUtils.TruncateAt.END);
							headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							contentLayout.addView(headerView);

							// add a divider
							View div = new View(this);
							div.setBackgroundColor(0xff808080);
							contentLayout.addView(div, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

						}
						else if (titleStyle == 2)
						{
							// prepare a title
							final TextView headerView = new TextView(this);

							// set title and add it to the header container
							headerView.setText(contentTitle + ":");

							contentLayout.addView(headerView);
						}
					}

					// prepare the text view
					target = new TextView(this);

					// add the text view to the header container
					contentLayout.addView(target);
				}

				content = formatContent(content, b.getBundle("content_keywords_params"));

				if (target instanceof TextView)
				{
					if (useHtml)
					{
						TextView textView = (TextView) target;
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						textView.setText(Html.fromHtml(content, imageGetter, null));
					}
					else
					{
						((TextView) target).setText(content);
					}
				}
				else if (target instanceof Button)
				{
					((Button) target).setText(content);
				}
				else if (target instanceof WebView)
				{
					((WebView) target).loadData(content, "text/html", "UTF-8");
				}

				// report
				if (contentTitle != null)
				{
					if (titleStyle == 1)
					{
						report.append("=== ").append(contentTitle).append(" ===\n");
					}
					else if (titleStyle == 2)
					{
						report.append(contentTitle).append(": ");
					}
				}
				report.append(content).append("\n\n");
			}
			else
			{
				Log.e(TAG, "invalid type for content definiton: " + data.getClass().getCanonicalName());
			}
		}
		reportBody = report.toString();
	}


	/**
	 * Resolve a variable.
	 * 
	 * @param key
	 *            The variable, a name starting with an @ sign (i.e. @android.model).
	 * @return The value derived from the given variable.
	 */
	private String resolveVariable(String key)
	{
		if (key.startsWith("@android."))
		{
			if (key.equals("@android.model"))
			{
				return Build.MODEL;
			}
			if (key.equals("@android.sdk"))
			{
				return Integer.toString(Build.VERSION.SDK_INT);
			}
			if (key.equals("@android.release"))
			{
				return Build.VERSION.RELEASE;
			}
			if (key.equals("@android.manufacturer"))
			{
				return Build.MANUFACTURER;
			}
			if (key.equals("@android.product"))
			{
				return Build.PRODUCT;
			}
		}
		else if (key.startsWith("@locale."))
		{
			if (key.equals("@locale.lang"))
			{
				return Locale.getDefault().getLanguage();
			}
			if (key.equals("@locale.country"))
			{
				return Locale.getDefault().getCountry();
			}
		}
		else if (key.startsWith("@app."))
		{
			PackageManager manager = getPackageManager();
			try
			{
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				if (key.equals("@app.package"))
				{
					return this.getPackageName();
				}
				else if (key.equals("@app.title"))
				{
					CharSequence title = manager.getApplicationLabel(getApplicationInfo());
					return title == null ? this.getPackageName() : title.toString();
				}
				else if (key.equals("@app.version"))
				{
					return info.versionName;
				}
				else if (key.equals("@app.version_code"))
				{
					return Integer.toString(info.versionCode);
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// shouldn't happen
			}
		}

		return "";
	}


	/**
	 * Read the given asset file.
	 * 
	 * @param assetName
	 *            The name of the asset. A version in a folder named after the current language is preferred.
	 * @return The content of the asset file.
	 */
	private String readAsset(String assetName)
	{
		if (assets == null)
		{
			assets = getResources().getAssets();
		}
		if (assetName != null)
		{
			try
			{
				return readStream(openAsset(assetName));
			}
			catch (IOException e)
			{
				Log.e(TAG, "could not read asset file '" + assetName + "'");
			}
		}
		return null;
	}


	/**
	 * Read the given file.
	 * 
	 * @param fileName
	 *            The path to the file to read.
	 * @return The content of the file.
	 */
	private String readFile(String fileName)
	{
		if (fileName != null)
		{
			try
			{
				return readStream(new FileInputStream(fileName));
			}
			catch (IOException e)
			{
				Log.e(TAG, "could not read file '" + fileName + "'");
			}
		}
		return null;
	}


	/**
	 * Simply converts the given integer to a result code. May be overridden for custom result codes.
	 * 
	 * @param id
	 *            The id to convert.
	 * @return The result code as int.
	 */
	public int toResultCode(int id)
	{
		return id;
	}


	@Override
	public final void onClick(View v)
	{
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			int resultCode = 0;
			Bundle action = (Bundle) extras.getParcelableArrayList("org.dmfs.android.info.BUTTONS").get(v.getId() - 72739298);

			if (action instanceof Bundle)
			{

				if (action.containsKey("button_result_code"))
				{
					resultCode = action.getInt("button_result_code");
				}

				if (action.containsKey("button_pending_intent"))
				{
					PendingIntent pendingIntent = action.getParcelable("button_pending_intent");

					if (pendingIntent != null)
					{
						try
						{
							pendingIntent.send();
						}
						catch (PendingIntent.CanceledException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (action.containsKey("button_function_code"))
				{
					if (action.getInt("button_function_code") == 1)
					{

						Intent useEmail = new Intent(Intent.ACTION_SEND);

						useEmail.putExtra(Intent.EXTRA_EMAIL, action.getStringArray("button_sentto_recipients"));

						useEmail.putExtra(Intent.EXTRA_SUBJECT, title == null ? "Report" : title);

						useEmail.putExtra(Intent.EXTRA_TEXT, reportBody);

						useEmail.setType("text/plain");

						try
						{
							startActivity(Intent.createChooser(useEmail, "Send report"));
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(this, "Could not send report.", Toast.LENGTH_LONG).show();
						}

					}
				}
			}

			setResult(toResultCode(resultCode));
			finish();
		}
	}


	@TargetApi(14)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// apply theme
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("org.dmfs.android.info.META"))
		{
			Bundle meta = extras.getBundle("org.dmfs.android.info.META");
			// check explicit theme
			if (meta.containsKey("theme"))
			{
				final int theme = meta.getInt("theme");
				setTheme(theme);
			}
			else if (meta.getInt("dialog_theme", 0) > 0)
			{
				final int theme;
				if (Build.VERSION.SDK_INT >= 14)
				{
					theme = android.R.style.Theme_DeviceDefault_Dialog;
				}
				else if (Build.VERSION.SDK_INT >= 11)
				{
					theme = android.R.style.Theme_Holo_Dialog;
				}
				else
				{
					theme = android.R.style.Theme_Dialog;
				}

				setTheme(theme);
			}
			else
			// no theme defined, set theme to default
			{
				applyTheme();
			}
		}
		else
		// no meta data given, set theme to default
		{
			applyTheme();
		}

		super.onCreate(savedInstanceState);

		int documentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

		// create the layout
		rootLayout = new LinearLayout(this);
		((LinearLayout) rootLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((LinearLayout) rootLayout).setOrientation(LinearLayout.VERTICAL);

		// the scroll view for the content views
		final ScrollView contentScroller = new ScrollView(this);
		contentScroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		contentScroller.setFillViewport(true);
		rootLayout.addView(contentScroller);

		// the content layout
		contentLayout = new LinearLayout(this);
		((LinearLayout) contentLayout).setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setPadding(documentPadding, documentPadding, documentPadding, 0);
		contentScroller.addView(contentLayout);

		setContentView(rootLayout);

		if (extras != null && extras.containsKey("org.dmfs.android.info.META"))
		{
			// get the inflator
			LayoutInflater inflater = getLayoutInflater();

			Bundle meta = extras.getBundle("org.dmfs.android.info.META");

			if (meta.containsKey("layout"))
			{
				inflater.inflate(meta.getInt("layout"), contentLayout);
			}

			// get content from meta data
			if (meta.containsKey("title"))
			{
				this.title = meta.getString("title");
				setTitle(title);
			}
			else if (meta.containsKey("title_id"))
			{
				this.title = getString(meta.getInt("title_id"));
				setTitle(title);
			}
		}

		if (extras != null && extras.containsKey("org.dmfs.android.info.CONTENT"))
		{
			buildContent(extras.getParcelableArrayList("org.dmfs.android.info.CONTENT"));
		}
		else if (extras != null && extras.containsKey("org.dmfs.android.info.CONTENT_ASSET"))
		{
			// prepare a text view
			final TextView textView = new TextView(this);

			String file = extras.getString("org.dmfs.android.info.CONTENT_ASSET");
			// load the text

			String text = readAsset(file);

			if (text != null && (file.endsWith(".html") || file.endsWith(".htm")))
			{
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setText(Html.fromHtml(text, imageGetter, null));
			}
			else
			{
				textView.setText(text);
			}

			// add the text view to the content container
			contentLayout.addView(textView);
		}
		else
		{
			try
			{
				Uri uri = getIntent().getData();
				if (uri != null && "asset".equals(uri.getScheme()))
				{
					// prepare a text view
					final TextView textView = new TextView(this);

					// load the text
					String file = uri.getSchemeSpecificPart();
					String text = readAsset(file);
					text = text == null ? "" : formatContent(text, null);

					if (file.endsWith(".html") || file.endsWith(".htm"))
					{
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						textView.setText(Html.fromHtml(stripTitle(text), imageGetter, null));
					}
					else
					{
						textView.setText(text);
					}

					// add the text view to the content container
					contentLayout.addView(textView);
				}
				else
				{
					ActivityInfo returnInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
					Bundle meta = returnInfo.metaData;

					if (meta != null && meta.containsKey("org.dmfs.android.info.DEFAULT_ASSET"))
					{
						// prepare a text view
						final TextView textView = new TextView(this);

						// load the text
						String file = meta.getString("org.dmfs.android.info.DEFAULT_ASSET");
						String content = readAsset(file);
						content = content == null ? "" : formatContent(content, null);
						if (file.endsWith(".html") || file.endsWith(".htm"))
						{
							textView.setMovementMethod(LinkMovementMethod.getInstance());
							textView.setText(Html.fromHtml(stripTitle(content), imageGetter, null));
						}
						else
						{
							textView.setText(content);
						}

						// add the text view to the content container
						contentLayout.addView(textView);
					}

				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(TAG, "could not get package info", e);
			}
		}

		if (extras != null && extras.containsKey("org.dmfs.android.info.BUTTONS"))
		{
			addButtons(extras.getParcelableArrayList("org.dmfs.android.info.BUTTONS"));
		}

	}


	@Override
	public void startActivity(Intent intent)
	{
		// set package on asset intents
		Uri data = intent.getData();
		if (data != null)
		{

			if ("asset".equals(data.getScheme()))
			{
				// restrict asset intents to this app
				intent.setPackage(getPackageName());
			}
		}
		super.startActivity(intent);
	}


	@SuppressLint("NewApi")
	@Override
	public void startActivity(Intent intent, android.os.Bundle options)
	{
		// set package on asset intents
		Uri data = intent.getData();
		if (data != null)
		{

			if ("asset".equals(data.getScheme()))
			{
				// restrict asset intents to this app
				intent.setPackage(getPackageName());
			}
		}

		super.startActivity(intent, options);
	};

}
