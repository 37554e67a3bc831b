/*
 * Lets the user pick a provider read from an XML resource and starts the account setup activity
 * for it. onCreate finds the resource through this activity's meta-data entry "dmfs.org.PROVIDERS"
 * and parses it into ProviderDescriptors with ProviderParser. It then shows them through
 * ProviderAdapter, which uses a single row layout with titles only. A click sends the first
 * service URI of the chosen descriptor to the setup action, and onActivityResult passes the result
 * back to the caller.
 */
package org.dmfs.carddav.lib;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.android.asd.model.ProviderDescriptor;
import org.dmfs.android.info.InfoBuilder;
import org.xmlpull.v1.XmlPullParserException;

import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.parser.ProviderParser;
import app.client.xml.parser.ConfigBase;

public class AccountChooserActivity2 extends AccountAuthenticatorActivity implements AdapterView.OnItemClickListener
{
	private class ProviderAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		private final List<ProviderDescriptor> providers;


		public ProviderAdapter(Context context, List<ProviderDescriptor> providers)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.providers = providers;
		}


		@Override
		public int getCount()
		{
			return providers.size();
		}


		@Override
		public ProviderDescriptor getItem(int position)
		{
			return providers.get(position);
		}


		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@Override
		public int getViewTypeCount()
		{

			// Every row uses R.layout.account_chooser_item, so one view type is enough and
			// getItemViewType always returns 0.
			return 1;
		}


		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ProviderDescriptor item = getItem(position);

			ItemHolder viewHolder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.account_chooser_item, parent, false);
				viewHolder = new ItemHolder((TextView) convertView.findViewById(android.R.id.text1), (ImageView) convertView
					.findViewById(android.R.id.icon));
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ItemHolder) convertView.getTag();
			}

			if (!TextUtils.isEmpty(item.title))
			{
				viewHolder.text.setText(item.title);
				viewHolder.text.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.text.setVisibility(View.GONE);
			}

			// Descriptors carry no logo here, so the icon is hidden on every row, including
			// recycled ones.
			viewHolder.icon.setVisibility(View.GONE);

			return convertView;
		}

		private final class ItemHolder
		{

			public final TextView text;
			public final ImageView icon;


			public ItemHolder(TextView text, ImageView icon)
			{
				this.text = text;
				this.icon = icon;
			}
		}
	}

	private ProviderAdapter adapter;

	/**
	 * Starts empty and is replaced only by a successful parse; after any caught failure the list
	 * stays empty.
	 */
	private List<ProviderDescriptor> providers = new ArrayList<ProviderDescriptor>(10);


	private void startSetup(ProviderDescriptor info)
	{
		Bundle extras = new Bundle(getIntent().getExtras());
		// Uses only the first entry of the descriptor's services, so each listed provider needs at
		// least one service.
		Intent setupIntent = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse(info.services.get(0).uri.toASCIIString()));
		setupIntent.setPackage(getPackageName());
		setupIntent.putExtras(extras);
		startActivityForResult(setupIntent, 0);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setResult(resultCode, data);
		// Closes on success, or when there is just one provider and so nothing else to choose.
		if (resultCode == RESULT_OK || adapter.getCount() == 1)
		{
			finish();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_chooser_activity);

		ListView list = (ListView) findViewById(android.R.id.list);

		try
		{
			// GET_META_DATA is needed for info.metaData to be filled.
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Resources resources = getResources();
			// Bundle.getInt returns 0 when the key is absent, and getXml(0) then throws
			// Resources.NotFoundException, which is caught below.
			XmlResourceParser xmlParser = resources.getXml(info.metaData.getInt("dmfs.org.PROVIDERS"));
			try
			{
				ProviderParser parser = new ProviderParser(xmlParser, new ConfigBase());
				// Registers the outer providers element before parse, which collects each provider
				// element through ProviderCollector.
				parser.register(ProviderDescriptor.PROVIDERS_ELEMENT);
				providers = parser.parse(ProviderDescriptor.PROVIDER_ELEMENT, null, new ProviderCollector());
			}
			finally
			{
				// Closes the parser even when parsing throws, before the outer catches run.
				xmlParser.close();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ProviderParseException e)
		{
			e.printStackTrace();
		}

		// Built after the try, so the list is shown with whatever providers holds, possibly empty.
		adapter = new ProviderAdapter(this, providers);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.account_chooser_menu, menu);

		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
	{
		ProviderDescriptor item = adapter.getItem(pos);
		startSetup(item);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.about)
		{
			InfoBuilder info = new InfoBuilder(this);
			info.prepare();
			info.setContent(InfoBuilder.AssetSource.fromAsset("about.html"));
			info.addButton(InfoBuilder.TextSource.fromResource(R.string.dismiss));
			info.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
