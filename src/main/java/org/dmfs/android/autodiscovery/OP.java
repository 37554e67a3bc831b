/*
 * Plugs a fixed codec class into CodecLocator through its provider interface.
 */
package org.dmfs.android.autodiscovery;

import org.dmfs.android.authenticator.provider.Codec;
import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.android.authenticator.provider.ObfuscatingCodec;

/**
 * Supplies ObfuscatingCodec as the codec class for CodecLocator.
 */
public class OP implements CodecLocator.CodecClassProvider
{

    /**
     * Returns a class object rather than an instance, so the provider holds no state.
     */
    @Override
    public Class<? extends Codec> getCodecClass()
    {
        return ObfuscatingCodec.class;
    }

}
