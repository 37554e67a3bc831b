package org.dmfs.android.authenticator.provider;

import android.content.Context;
import android.content.res.Resources;

/**
 * Singleton to store the provider in the virtual machine.
 * 
 */
public enum CodecLocator
{
	INSTANCE;

	private Codec codec;


	/**
	 * Builds the Codec on first use and caches it in the enum singleton. Later calls reuse it and
	 * do not read the context.
	 */
	private Codec loadCodec(Context context)
	{
		if (codec == null)
		{
			try
			{
				Resources resources = context.getResources();
				// The provider class name comes from a string resource in the app's own package.
				// getIdentifier returns 0 when that resource is absent.
				int resourceId = resources.getIdentifier("org_dmfs_android_authenticator_obfuscater_provider", "string", context.getPackageName());
				if (resourceId == 0)
				{
					throw new RuntimeException(
						"could not instantiate obfuscater, forgot to add 'org_dmfs_android_authenticator_obfuscater_provider' string resource?");
				}
				// Two reflective steps. The named class must be a CodecClassProvider with a no-arg
				// constructor, and the Codec class it returns needs one too. A class of another
				// type fails with ClassCastException, which is not caught here.
				codec = ((CodecClassProvider) Class.forName(resources.getString(resourceId)).newInstance()).getCodecClass().newInstance();
			}
			catch (InstantiationException e)
			{
				// Checked reflection failures are rethrown unchecked, so encode and decode need no
				// throws clause.
				throw new RuntimeException("could not instantiate obfuscater", e);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException("could not instantiate obfuscater", e);
			}
			catch (ClassNotFoundException e)
			{
				throw new RuntimeException("could not instantiate obfuscater", e);
			}
		}
		return codec;
	}


	/**
	 * Encode a String using the {@link Codec}.
	 */
	public String encode(Context context, String hideMe, String key)
	{
		return loadCodec(context).encode(context, hideMe, key);
	}


	/**
	 * Decode a String using the {@link Codec}.
	 */
	public String decode(Context context, String revealMe, String providerId)
	{
		return loadCodec(context).decode(context, revealMe, providerId);
	}

	/**
	 * This interface must be implemented in your own resources to provide the {@link Codec} class. The implementation must return a non-abstract class that
	 * extends {@link Codec}.
	 * <p>
	 * Implement this interface and reference the implementation from your strings.xml declaring a string "org_dmfs_android_authenticator_obfuscater_provider"
	 * with the class name as value.
	 * </p>
	 */
	public interface CodecClassProvider
	{
		Class<? extends Codec> getCodecClass();
	}

}
