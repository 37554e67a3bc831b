/*
 * Validates a login by discovering a DAV endpoint that answers. Each distinct service URI from the
 * descriptor's authority services is expanded into candidate URIs, and up to three candidates are
 * probed at once on the io scheduler. A probe emits only when its multistatus reply holds a
 * matching response. The first hit becomes a DiscoveredService whose account provider is stored,
 * and the caller blocks until that hit or an error arrives. Errors are unwrapped, and composite
 * failures are narrowed to one exception before being thrown.
 */
package com.calralia.mobile.syncapp.enterprise;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.model.BasicAccount;
import com.taltevel.smoothsetup.services.delegating.DelegatingValidationService;
import com.taltevel.smoothsetup.utils.LoginRequest;
import com.taltevel.smoothsetup.utils.AccountDetailsBox;

import api.model.account.services.AuthorityService;

import clients.DefaultHttpExecutor;

import com.taltevel.android.core.services.PackageDescriptorProvider;

import d.b.a.b.d_2;

import h.a.j.f.a.q;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.schedulers.Schedulers;

import handlers.MultistatusHandler;

import http.HttpExecutor;
import http.ResponseHandler;

import httperrors.HttpStatusException;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import app.sync.log.Log2;

import org.dmfs.android.microwizard.box.Box;
import org.reactivestreams.Publisher;

import providerservices.AccountTypeProviderService;

import app.dav.props.Response;

public final class DavValidationService extends DelegatingValidationService
{

    /**
     * Probe order follows this list. The first entry is relative and resolves against the service
     * URI's own path. Every other entry is an absolute path, so resolving it replaces the
     * whole path of the service URI and keeps its scheme and host.
     */
    private final static Iterable<String> discoveryPaths = new h.a.n.f.d.ArrayIterable<>(
        ".",
        "/.well-known/caldav",
        "/.well-known/carddav",
        "/",
        "/caldav/",
        "/carddav/",
        "/dav/",
        "/principals/");

    /**
     * One parser instance serves every probe, including probes that run at the same time on
     * different rails.
     */
    private final static ResponseHandler<List<Response>> responseParser = new MultistatusHandler();


    public DavValidationService()
    {
        super(context -> (d_2 descriptor, q provider) ->
        {
            // One executor per validation call, shared by all probes of that call.
            HttpExecutor davRequestor = new DefaultHttpExecutor(provider, new PackageDescriptorProvider(context));

            try
            {
                // The callable's iterator is wrapped as a one-shot Iterable, which works because
                // flatMapIterable asks for the iterator once. distinct only removes repeated
                // service URIs, so service URIs /a and /b on one host both still yield the same
                // /.well-known/caldav candidate. The found URI is dropped by the map, so the
                // result depends only on the credentials and the descriptor. switchIfEmpty turns
                // "no probe matched" into an IOException, so firstElement never completes empty.
                return Flowable
                    .fromCallable(descriptor::r) // server candidates
                    .flatMapIterable(iterator -> (Iterable<AuthorityService>) () -> iterator)
                    .map(AuthorityService::getServiceUri)
                    .distinct()
                    .flatMap(uri -> candidateUris(uri))
                    .parallel(3)
                    .runOn(Schedulers.io())
                    .flatMap(uri -> fetchServices(davRequestor, uri))
                    .map(uri -> new DiscoveredService(provider, descriptor))
                    .sequential()
                    .onErrorResumeNext(e -> resolveError(e))
                    .doOnNext(it -> saveAccount(context, it))
                    .switchIfEmpty(Flowable.error(new IOException("No service found")))
                    .firstElement()
                    .blockingGet();
            }
            catch (CompositeException e)
            {
                // prefer an HTTP error, then the first error, then the composite itself
                throw (Exception) new h.a.n.m.b.a_2<>(
                    new h.a.n.i.a.FirstElement<>(new h.a.l.a.FilteredIterable<>(DavValidationService::isHttpException, e.getExceptions())),
                    new h.a.n.m.b.a_2<>(new h.a.n.i.a.FirstElement<>(e.getExceptions()), e)).value();
            }
            catch (Throwable t)
            {
                // Any other failure is logged and rethrown as caught.
                Log2.info("Error", "Unable to discover any services", t);
                throw t;
            }
        });
    }

    /**
     * Filter for the composite case: only HttpStatusException and its subclasses match.
     */
    private static boolean isHttpException(Throwable e)
    {
        return e instanceof HttpStatusException;
    }

    /**
     * The response's href, already resolved against the base of the multistatus.
     */
    private static URI resolveServiceUri(Response it)
    {
        return it.getHref();
    }

    /**
     * Takes the first response whose status is -1 and whose SERVICE_URL property holds an href.
     * When no response matches, the fallback supplier provides the value.
     */
    private static Maybe<URI> followRedirects(List<Response> capabilities)
    {
        return new h.a.n.m.b.a_2<Maybe<URI>>(
            new h.a.n.i.c.MappedOptional<>(Maybe::just, new h.a.n.i.a.FirstElement<>(new h.a.n.f.c.e_2<>(it -> resolveServiceUri(it), new h.a.l.a.FilteredIterable<>(response -> response.getStatus() == -1 && response.getProperty(MultistatusHandler.SERVICE_URL) != null, capabilities)))),
            (h.a.n.m.SingleValue<Maybe<URI>>) Maybe::empty).value();
    }

    private static Publisher<DiscoveredService> resolveError(Throwable e)
    {
        // Only an exact RuntimeException with a cause is unwrapped. For example,
        // RuntimeException(IOException) becomes the IOException, while subclasses such as
        // IllegalStateException pass through as they are.
        return Flowable.error((e.getClass().equals(RuntimeException.class) && e.getCause() != null) ? e.getCause() : e);
    }


    private static Publisher<URI> fetchServices(HttpExecutor davRequestor, URI uri)
    {
        // Maybe.create runs the blocking request inside the subscription, and the disposed checks
        // keep a late result or error from being signalled after the subscriber has cancelled. An
        // empty Maybe from followRedirects means this candidate yields nothing.
        return Maybe
            .<List<Response>>create(e ->
            {
                try
                {
                    List<Response> value = davRequestor.execute(uri, responseParser);
                    if (!e.isDisposed())
                    {
                        e.onSuccess(value);
                    }
                }
                catch (Throwable t)
                {
                    if (!e.isDisposed())
                    {
                        e.onError(t);
                    }
                }

            })
            .flatMap(capabilities -> followRedirects(capabilities))
            .toFlowable();
    }

    private static Publisher<URI> candidateUris(URI uri)
    {
        // For a service URI whose path is /dav/user/, the "." entry yields /dav/user/, but for
        // /dav/user without the trailing slash it yields /dav/.
        return Flowable
            .fromIterable(discoveryPaths)
            .map(path -> uri.resolve(path));
    }

    private static void saveAccount(Context context, LoginRequest service) throws Exception
    {
        // Called from doOnNext, so an exception thrown here fails the stream instead of returning
        // the request.
        new AccountTypeProviderService.ProviderStore(context).accept(service.account().provider());
    }


    private static final class DiscoveredService implements LoginRequest
    {
        private final q provider;
        private final d_2 descriptor;

        public DiscoveredService(q provider, d_2 descriptor)
        {
            this.provider = provider;
            this.descriptor = descriptor;
        }

        @Override
        public Box<LoginRequest> boxed()
        {
            return new AccountDetailsBox(this);
        }

        @Override
        public Account account()
        {
            // The account takes the string form of provider.r() together with the descriptor.
            return new BasicAccount(provider.r().toString(), descriptor);
        }

        @Override
        public q credentials()
        {
            return provider;
        }

        @Override
        public Bundle settings()
        {
            // Always the shared empty Bundle; no extra settings travel with this request.
            return Bundle.EMPTY;
        }

    }


}
