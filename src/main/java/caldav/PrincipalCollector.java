/*
 * Fills the caller's principal set from a PROPFIND multistatus response, as
 * DavClient.queryPrincipals passes it in. Hrefs from an authenticated current-user-principal are
 * resolved against the response URI. When no href was found and the resource itself is typed as a
 * principal, its own URI is added instead. The handler also copies a text property into the
 * client's currentUserPrincipal. The return value is true only when an authenticated
 * current-user-principal was present.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.CurrentUserPrincipal;
import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import java.net.URI;
import java.util.Set;

class PrincipalCollector implements PropertyFilter
{

	final DavClient dav;
	final Set principals;


	PrincipalCollector(DavClient dav, Set principals)
	{
		this.dav = dav;
		this.principals = principals;
	}


	@Override
	public boolean handle(DavMultistatus multistatus)
	{
		CurrentUserPrincipal currentUserPrincipal = (CurrentUserPrincipal) multistatus.getProperty("current-user-principal", "DAV:");
		// The property name and namespace are the client's username and password fields, matching
		// the property queryPrincipals adds under the same condition.
		if (!TextUtils.isEmpty(this.dav.username) && !TextUtils.isEmpty(this.dav.password))
		{
			TextProperty currentUserDisplayName = (TextProperty) multistatus.getProperty(this.dav.username, this.dav.password);
			if (currentUserDisplayName != null)
			{
				this.dav.currentUserPrincipal = currentUserDisplayName.getText();
			}
		}

		if (currentUserPrincipal != null && !currentUserPrincipal.isUnauthenticated())
		{
			URI collectionUrl = multistatus.getUri();
			for (String href : currentUserPrincipal.getHrefs())
			{
				Log2.info("org.dmfs.dav.Dav", "found principal: " + href);
				principals.add(collectionUrl.resolve(href).toASCIIString());
			}
			ResourceTypeProperty resourcetype = (ResourceTypeProperty) multistatus.getProperty("resourcetype", "DAV:");

			// The resource URI is used only when no href was added, so an explicit
			// current-user-principal takes precedence.
			if ((principals.size() == 0) && (resourcetype != null) && resourcetype.hasType("DAV::principal"))
			{
				String principal = collectionUrl.toString();
				if (principal == null)
				{
					return true;
				}
				if (!principals.contains(principal))
				{
					if (!principals.contains(principal.substring(0, principal.length() - 1))
						&& !principals.contains(principal + "/"))
					{
						Log2.info("org.dmfs.dav.Dav", "found principal " + principal);
						principals.add(principal);
					}
				}
			}

			return true;
		}
		else
		{
			ResourceTypeProperty resourcetype = (ResourceTypeProperty) multistatus.getProperty("resourcetype", "DAV:");

			if ((principals.size() == 0) && (resourcetype != null) && resourcetype.hasType("DAV::principal"))
			{
				String principal = multistatus.getUri().toString();
				if (principal == null)
				{
					return false;
				}
				if (!principals.contains(principal))
				{
					if (!principals.contains(principal.substring(0, principal.length() - 1))
						&& !principals.contains(principal + "/"))
					{
						Log2.info("org.dmfs.dav.Dav", "found principal " + principal);
						principals.add(principal);
					}
				}
			}

			// False reports that no authenticated current-user-principal was seen, even if the
			// resource URI was added above.
			return false;
		}
	}
}
