/*
 * Holds a URI and an owner principal fixed at construction and returns them unchanged from getUri
 * and owner, with no lookup or checks.
 */
package org.dmfs.dav.resources;

import java.net.URI;

/**
 * A {@link Resource} with a properties from fields.
 *
 */
public final class SimpleResource implements Resource
{
    private final URI mUri;

    private final Principal mOwner;


    public SimpleResource(URI uri, Principal owner)
    {
        mUri = uri;
        mOwner = owner;
    }


    @Override
    public Principal owner()
    {
        return mOwner;
    }


    @Override
    public URI getUri()
    {
        return mUri;
    }
}
