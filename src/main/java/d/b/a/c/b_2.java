package d.b.a.c;

import d.b.a.b.a.d_2;
import d.b.a.b.a.i;
import d.b.a.b.c_2;

import h.a.j.a.f_2;
import h.a.j.f.JsonPostRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The API request for the sponsoring of an account: POSTs the request as JSON, reads the sponsoring date and the provider from the JSON
 * answer. Any status other than 2xx is a refusal.
 */
public final class b_2 extends JsonPostRequest<c_2>
{
	private final d_2 mRequest;


	public b_2(d_2 request)
	{
		super("application/json; charset=utf-8");
		mRequest = request;
	}


	@Override
	protected void write(OutputStream out) throws IOException
	{
		try
		{
			out.write(mRequest.a().toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (JSONException e)
		{
			throw new IOException("can't write request", e);
		}
	}


	@Override
	public f_2<c_2> a(h.a.j.a.d_2 response)
	{
		if (!response.c().b())
		{
			return refused -> {
				throw new h.a.j.e.c_2("API refused the request with status " + refused.c());
			};
		}
		return answer -> {
			String body = text(answer);
			try
			{
				JSONObject result = new JSONObject(body);
				return new c_2(h.a.v.a_2.a(result.getString("sponsored-since")), new i(result.getJSONObject("provider")));
			}
			catch (JSONException | app.model.errors.ModelException | IllegalArgumentException e)
			{
				throw new h.a.j.e.c_2("invalid API answer", e);
			}
		};
	}
}
