package h.a.j.f.c;

import h.a.j.a.a_2;
import h.a.j.a.c_2;
import h.a.j.a.d_2;
import h.a.j.a.f_2;
import h.a.j.f.c.a.RedirectPolicy;

import java.io.IOException;
import java.net.URI;


/**
 * Follows the redirects that the policy allows; a redirect it does not follow goes to the request's own handler.
 */
public final class RedirectFollowingExecutor implements c_2
{
	private final c_2 mDelegate;
	private final RedirectPolicy mPolicy;


	public RedirectFollowingExecutor(c_2 delegate, RedirectPolicy policy)
	{
		mDelegate = delegate;
		mPolicy = policy;
	}


	@Override
	public <T> T a(URI uri, final a_2<T> request) throws IOException, h.a.j.e.c_2
	{
		final int[] redirects = { 0 };
		while (true)
		{
			// the handler returns the target of a redirect to follow, or the request's own result in an array
			Object result = mDelegate.a(uri, new a_2<Object>()
			{
				@Override
				public h.a.j.g.h_2 a()
				{
					return request.a();
				}


				@Override
				public h.a.j.a_2 b()
				{
					return request.b();
				}


				@Override
				public h.a.j.a.b_2 c()
				{
					return request.c();
				}


				@Override
				public f_2<Object> a(d_2 response)
				{
					String location = response.a("Location");
					if (location != null && response.c().a() / 100 == 3)
					{
						URI target = response.b().resolve(location);
						if (mPolicy.a(redirects[0], response.c(), response.b(), target))
						{
							return ignored -> target;
						}
					}
					return resp -> new Object[] { request.a(resp).a(resp) };
				}
			});
			if (result instanceof URI)
			{
				uri = (URI) result;
				redirects[0]++;
				continue;
			}
			@SuppressWarnings("unchecked")
			T value = (T) ((Object[]) result)[0];
			return value;
		}
	}
}
