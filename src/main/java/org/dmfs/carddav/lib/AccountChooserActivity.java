/*
 * Shows the providers configured in resource arrays as a list and starts the account setup
 * activity for the one the user picks. WeightedProviderAdapter reads the arrays index by index,
 * keeps the enabled entries and, when there are fewer existing accounts than mandatory providers,
 * keeps only the mandatory ones. It then shuffles them by weighted random draw and sorts the
 * result with AccountSortComparator. When only one provider is left, onCreate shows no list and
 * starts setup straight away. onActivityResult passes the setup result back to the caller.
 */
package org.dmfs.carddav.lib;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dmfs.android.info.InfoBuilder;

public class AccountChooserActivity extends AccountAuthenticatorActivity implements AdapterView.OnItemClickListener
{
	final class ProviderInfo2
	{

		/**
		 * Running sum of weights that orderByWeight writes on each round; only the current round's
		 * values count.
		 */
		public int cumulativeWeight;
		public final String name;
		public final String url;
		public final int logoResId;
		public final String signUpLink;
		public final int layoutType;
		public final int priority;
		public final int weight;


		/**
		 * priority and weight arrive already split from one packed resource value; see the adapter
		 * constructor.
		 */
		public ProviderInfo2(String name, String url, int logoResId, String signUpLink, int layoutType, int priority, int weight)
		{
			this.cumulativeWeight = 0;
			this.name = name;
			this.url = url;
			this.logoResId = logoResId;
			this.signUpLink = signUpLink;
			this.layoutType = layoutType;
			this.priority = priority;
			this.weight = weight;
		}
	}

	class WeightedProviderAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		private final List<ProviderInfo2> providers;

		/**
		 * Subset of the enabled providers whose mandatory flag is set, holding the same instances
		 * so that retainAll can match them.
		 */
		private final List<ProviderInfo2> mandatoryProviders = new ArrayList<ProviderInfo2>();


		public WeightedProviderAdapter(Context context, Account[] accounts)
		{
			Resources resources = context.getResources();
			String[] names = resources.getStringArray(R.array.provider_names);
			int[] enabled = resources.getIntArray(R.array.providers_enabled);
			String[] urls = resources.getStringArray(R.array.provider_urls);
			int[] mandatory = resources.getIntArray(R.array.providers_mandatory);
			TypedArray logos = resources.obtainTypedArray(R.array.provider_logos);
			String[] signUpLinks = resources.getStringArray(R.array.provider_sign_up_links);
			int[] weight = resources.getIntArray(R.array.provider_weights);
			int[] layout = resources.getIntArray(R.array.provider_layout);

			List<ProviderInfo2> unorderedProviders = new ArrayList<ProviderInfo2>(enabled.length);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// All arrays are indexed by i, so each must have at least as many entries as
			// providers_enabled.
			for (int i = 0; i < enabled.length; ++i)
			{
				if (enabled[i] > 0)
				{
					// The packed weight holds the priority in its thousands and the draw weight in
					// the remainder, scaled by 1000, so 2005 gives priority 2 and weight 5000. A
					// remainder of zero becomes weight 1, so 3000 gives priority 3 and weight 1
					// and the entry can still be drawn. A missing logo yields -1, which getView
					// treats as no icon.
					ProviderInfo2 info = new ProviderInfo2(names[i], urls[i], logos.getResourceId(i, -1), signUpLinks[i], layout[i], weight[i] / 1000,
						(weight[i] % 1000) * 1000 == 0 ? 1 : (weight[i] % 1000) * 1000);

					unorderedProviders.add(info);

					if (mandatory[i] > 0)
					{
						mandatoryProviders.add(info);
					}
				}
			}
			// With 1 existing account and 2 mandatory providers, only those 2 are offered.
			if (accounts.length < mandatoryProviders.size())
			{
				unorderedProviders.retainAll(mandatoryProviders);
			}
			// orderByWeight empties unorderedProviders and returns a new list.
			providers = orderByWeight(unorderedProviders);

			// Collections.sort is stable, so the random order survives among entries the
			// comparator treats as equal.
			Collections.sort(providers, new AccountSortComparator());
		}


		/**
		 * Try to order the {@link ProviderInfo2}s in some fair way. Every {@link ProviderInfo2} has a weight and weights are summed up to define a
		 * probabilistic order.
		 */
		private List<ProviderInfo2> orderByWeight(List<ProviderInfo2> unorderedProviders)
		{
			// Each round totals the remaining weights and draws r in [0, total). It takes the
			// first entry whose running sum exceeds r, so with weights 1000 and 3000 the sums are
			// 1000 and 4000, and the first entry comes first in 25% of runs.
			List<ProviderInfo2> orderedProviders = new ArrayList<ProviderInfo2>(unorderedProviders.size());

			while (unorderedProviders.size() > 0)
			{
				int cumulativeWeight = 0;

				for (ProviderInfo2 info : unorderedProviders)
				{
					cumulativeWeight += info.weight;
					info.cumulativeWeight = cumulativeWeight;
				}

				int r = (int) (cumulativeWeight * Math.random());

				for (ProviderInfo2 info : unorderedProviders)
				{
					if (info.cumulativeWeight > r)
					{
						orderedProviders.add(info);
						// Removing during the for-each is allowed only because the break right
						// after ends the iteration.
						unorderedProviders.remove(info);
						int weight = info.weight;
						break;
					}
				}
			}

			return orderedProviders;
		}


		@Override
		public int getCount()
		{
			return providers.size();
		}


		@Override
		public ProviderInfo2 getItem(int position)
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
			// getItemViewType returns layoutType, so every layoutType must be 0 or 1 to stay
			// within these two types.
			return 2;
		}


		@Override
		public int getItemViewType(int viewType)
		{
			return getItem(viewType).layoutType;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ProviderInfo2 item = getItem(position);

			ItemViewHolder viewHolder;
			// Recycled views come from the same view type, so a reused view already has the layout
			// that matches this item's layoutType.
			if (convertView == null)
			{
				convertView = inflater.inflate(item.layoutType != 1 ? R.layout.account_chooser_item : R.layout.account_chooser_item_large, parent, false);
				viewHolder = new ItemViewHolder((TextView) convertView.findViewById(android.R.id.text1), (ImageView) convertView
					.findViewById(android.R.id.icon));
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			if (!TextUtils.isEmpty(item.name))
			{
				viewHolder.text.setText(item.name);
				viewHolder.text.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.text.setVisibility(View.GONE);
			}

			// logoResId is -1 when the logos array had no resource at this index.
			if (item.logoResId >= 0)
			{
				viewHolder.icon.setImageResource(item.logoResId);
				viewHolder.icon.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.icon.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ItemViewHolder
		{

			public final TextView text;
			public final ImageView icon;


			public ItemViewHolder(TextView text, ImageView icon)
			{
				this.text = text;
				this.icon = icon;
			}
		}
	}

	private WeightedProviderAdapter adapter;


	private void startSetup(ProviderInfo2 info)
	{
		try
		{
			// The caller's extras are forwarded, and the provider's URL goes in as the intent
			// data.
			Bundle extras = new Bundle(getIntent().getExtras());
			Intent setupIntent = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse(info.url));
			// Restricting the intent to this package keeps another app's handler for the same
			// action from receiving it.
			setupIntent.setPackage(getPackageName());
			setupIntent.putExtras(extras);
			setupIntent.putExtra("provider_icon", info.logoResId);
			setupIntent.putExtra("sign_up_link", info.signUpLink);
			startActivityForResult(setupIntent, 0);
		}
		catch (Exception e)
		{
			// nothing
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setResult(resultCode, data);
		// With a single provider there is no list to return to, so the chooser closes whatever the
		// result.
		if (resultCode == RESULT_OK || adapter.getCount() == 1)
		{
			finish();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Account[] accounts = AccountManager.get(this).getAccountsByType(getString(R.string.account_type));
		adapter = new WeightedProviderAdapter(this, accounts);
		// Only the list case applies the application theme before super.onCreate, since the theme
		// must be set before the window is created.
		if (adapter.getCount() > 1)
		{
			setTheme(getApplicationInfo().theme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.account_chooser_activity);

			ListView list = (ListView) findViewById(android.R.id.list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}
		else
		{
			super.onCreate(savedInstanceState);
			// A non-null state means the activity is being recreated, and setup was already
			// started the first time.
			if (savedInstanceState == null)
			{
				startSetup(adapter.getItem(0));
			}
		}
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
		ProviderInfo2 item = adapter.getItem(pos);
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
