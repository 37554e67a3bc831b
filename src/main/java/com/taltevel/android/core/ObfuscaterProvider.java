/*
 * Tells the authenticator provider's CodecLocator which Codec class to use by always returning one
 * fixed class.
 */
package com.taltevel.android.core;

import org.dmfs.android.authenticator.provider.Codec;
import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.android.authenticator.provider.ObfuscatingCodec;

public final class ObfuscaterProvider implements CodecLocator.CodecClassProvider
{

    @Override
    public Class<? extends Codec> getCodecClass()
    {
        return ObfuscatingCodec.class;
    }
}
