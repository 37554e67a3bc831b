/*
 * Yields UriConstants.Defaults.second from every obtain call, ignoring the key, any existing
 * instance and the context.
 */
package h.a.d.uri;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;

import java.net.URI;

final class DefaultUriB extends SerializerBase<URI> {

    @Override
    public URI obtain(
            final ColumnKeys<URI> columnKey,
            final URI instance,
            final ConfigBase ctx) {
        return UriConstants.Defaults.second;
    }
}
