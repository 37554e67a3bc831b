package h.a.d.uri;

import lib.caldav.xml.ColumnKeys;
import lib.caldav.xml.convert.TypeConverter;
import lib.caldav.xml.parse.ConfigBase;

import java.net.URI;

final class DefaultUriD extends TypeConverter<URI> {

    /**
     * Always yields Defaults.fourth. The key and any existing instance are ignored.
     */
    @Override
    public URI create(
            final ColumnKeys<URI> columnKey,
            final URI instance,
            final ConfigBase ctx) {
        return UriConstants.Defaults.fourth;
    }
}
