package org.dmfs.android.autodiscovery;

import org.dmfs.android.authenticator.provider.Codec;
import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.android.authenticator.provider.DefaultCodec;

/**
 * Supplies DefaultCodec as the codec class for CodecLocator.
 */
public class OP implements CodecLocator.CodecClassSource
{

    @Override
    public Class<? extends Codec> getCodecClass()
    {
        return DefaultCodec.class;
    }

}
