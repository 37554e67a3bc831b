package h.a.r.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import h.a.r.b.InteractiveGrant;

import org.dmfs.pigeonpost.Cage;


/**
 * Shows the authorization page of an interactive grant in a {@link WebView} fragment in the given view of an activity. When the page
 * redirects to the grant's redirect URI, the grant's state is sent through the {@link Cage} and the fragment goes away. The grant
 * keeps the flow of the client it was made with.
 */
public final class a_2
{
	private final InteractiveGrant mGrant;
	private final int mViewId;
	private Cage<h.a.r.b.m.RedirectedGrantState> mCage;


	public a_2(OAuth2ClientFactory clientFactory, InteractiveGrant grant, int viewId)
	{
		mGrant = grant;
		mViewId = viewId;
	}


	public a_2 a(Cage<h.a.r.b.m.RedirectedGrantState> cage)
	{
		mCage = cage;
		return this;
	}


	public void a(FragmentActivity activity)
	{
		Bundle args = new Bundle();
		args.putSerializable("grant", mGrant);
		args.putSerializable("cage", mCage);
		Fragment fragment = new AuthorizationFragment();
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(mViewId, fragment).commit();
	}


	public final static class AuthorizationFragment extends Fragment
	{
		private WebView mWebView;


		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			if (mWebView != null)
			{
				mWebView.saveState(outState);
			}
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			final InteractiveGrant grant = (InteractiveGrant) requireArguments().getSerializable("grant");
			@SuppressWarnings("unchecked")
			final Cage<h.a.r.b.m.RedirectedGrantState> cage = (Cage<h.a.r.b.m.RedirectedGrantState>) requireArguments().getSerializable("cage");
			WebView webView = new WebView(inflater.getContext());
			mWebView = webView;
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					if (!url.startsWith(grant.b()))
					{
						return false;
					}
					cage.a(view.getContext(), grant.a(url));
					getParentFragmentManager().beginTransaction().remove(AuthorizationFragment.this).commitAllowingStateLoss();
					return true;
				}
			});
			if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null)
			{
				webView.loadUrl(grant.a());
			}
			return webView;
		}
	}
}
