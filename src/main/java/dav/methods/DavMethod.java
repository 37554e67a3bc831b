/*
 * Abstract WebDAV request that plugs into Apache HttpClient as a request carrying a body.
 * Subclasses build that body on demand in createRequestEntity, which getEntity calls each time the
 * client asks for it. They read the server's reply in handleResponse, which records statusCode.
 * The entity field keeps the last body that was built or set, so getEntity can fall back to it.
 */
package dav.methods;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.CloneUtils;

import xml.writer.InvalidNamespaceException;
import xml.writer.WriterStateException;

public abstract class DavMethod extends HttpRequestBase implements
        HttpEntityEnclosingRequest {

    /**
     * Set by subclasses in handleResponse; it reads 0 until a response has been handled.
     */
    protected int statusCode;

    protected HttpEntity entity;

    public DavMethod(String uri) {
        setURI(URI.create(uri));
    }

    public DavMethod(URI uri) {
        setURI(uri);
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    public abstract boolean handleResponse(HttpResponse response) throws IOException;

    public abstract boolean hasResponseBody();

    protected abstract HttpEntity createRequestEntity() throws IOException,
            WriterStateException, InvalidNamespaceException;

    @Override
    public Object clone() throws CloneNotSupportedException {
        DavMethod returnValue = (DavMethod) super.clone();
        // The entity is cloned separately, so the copy holds its own entity object instead of
        // sharing the one in this request.
        if (entity != null) {
            returnValue.entity = (HttpEntity) CloneUtils.clone(entity);
        }
        return returnValue;
    }

    /**
     * By default the body is sent without waiting for an interim 100-continue; PutMethod overrides
     * this.
     */
    public boolean expectContinue() {
        return false;
    }

    @Override
    public HttpEntity getEntity() {
        HttpEntity entity = null;
        // The body is rebuilt on every call. If building fails, the exception is only printed or
        // ignored, and local entity stays null.
        try {
            entity = createRequestEntity();
        } catch (UnsupportedEncodingException e) {
            // silently keep the previous entity
        } catch (WriterStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidNamespaceException e) {
            e.printStackTrace();
        }
        // Only a freshly built, non-null entity replaces the stored one. Otherwise the caller gets
        // whatever setEntity or an earlier build left, which may be null.
        if (entity != null) {
            this.entity = entity;
        }
        return this.entity;
    }

    @Override
    public void setEntity(
            HttpEntity entity) {
        this.entity = entity;
    }
}
