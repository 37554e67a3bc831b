package com.calralia.mobile.syncapp.enterprise;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.model.BasicAccount;
import com.taltevel.smoothsetup.services.delegating.DelegatingValidationService;
import com.taltevel.smoothsetup.utils.AccountDetails;
import com.taltevel.smoothsetup.utils.AccountDetailsBox;

import app.AppUserAgent;

import auth.AuthenticationHandler;
import auth.Challenge;
import auth.Credentials;

import authentication.AuthenticationStrategy;

import basicauth.BasicAuthentication;

import challenges.ChallengeHandler;

import clients.DefaultHttpExecutor;

import connections.ConnectionFactory;
import connections.ConnectionSettings;

import dav.FallbackPolicy;
import dav.MultistatusResponses;

import exceptions.CompositeFailure;

import executors.UserAgentExecutor;

import handlers.MultistatusHandler;

import http.HttpExecutor;
import http.ResponseHandler;

import httperrors.HttpStatusException;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.IOException;
import java.net.URI;

import app.sync.log.Log2;

import multistatus.Multistatus;

import org.dmfs.android.microwizard.box.Box;

import parsers.MultistatusParser;
import parsers.XmlResponseParser;

import policies.ExecutionPolicy;

import properties.DavProperties;

import provider.Provider;
import provider.Service;

import providerservices.AccountTypeProviderService;

import responses.DavResponse;

import rules.DefaultRules;

import schedulers.BackgroundSchedulers;

import streams.Source;

import wrappers.SharedInstance;

import xml.XmlParserFactory;

/**
 * Validates credentials by probing DAV discovery paths under every service URI of the provider.
 * The first candidate whose multistatus yields a service URL wins.
 */
public final class DavValidationService extends DelegatingValidationService
{

    /**
     * Probe order follows this list. Each entry is an absolute path, so resolving it replaces the
     * whole path of the service URI and keeps its scheme and host.
     */
    private final static Iterable<String> discoveryPaths = new h.a.n.f.d.a_2<>(
        "/.",
        "/.well-known/caldav",
        "/.well-known/carddav",
        "/",
        "/caldav/",
        "/carddav/",
        "/dav/",
        "/principals/");

    /**
     * Built once and shared by every request, because the parser chain keeps no per-request state
     * here.
     */
    private final static ResponseHandler<Multistatus> responseParser = new MultistatusHandler(new XmlResponseParser(new MultistatusParser(new XmlParserFactory())));


    public DavValidationService()
    {
        // A new executor is built for each validation call, so the credentials and user agent
        // belong to that call only.
        super(context -> (Provider descriptor, Credentials provider) ->
        {
            // Every authentication challenge is answered with Basic authentication from the
            // entered credentials, whatever scheme the challenge names.
            HttpExecutor davRequestor = new UserAgentExecutor(
                new DefaultHttpExecutor(
                    new ConnectionFactory(
                        new ConnectionSettings()),
                    new AuthenticationHandler(new ExecutionPolicy(new SharedInstance<>(new DefaultRules())),
                        new ChallengeHandler(config -> createValidator(provider, config)),
                        new FallbackPolicy()
                    )),
                new AppUserAgent(context));

            try
            {
                // Service URIs are deduplicated before each expands into the eight discovery
                // paths, and candidates are then spread over 3 parallel rails. Each found service
                // stores its provider. If no candidate yields a service, an IOException "No
                // service found" is raised, and only the first service is kept.
                return Flowable
                    .fromCallable(descriptor::services) // server candidates
                    .flatMapIterable(iterator -> (Iterable<Service>) () -> iterator)
                    .map(Service::uri)
                    .distinct()
                    .flatMap(uri -> candidateUris(uri))
                    .parallel(3)
                    .h(BackgroundSchedulers.background())
                    .a(uri -> fetchServices(davRequestor, uri))
                    .f(uri -> new DiscoveredService(provider, descriptor))
                    .j()
                    .onErrorResumeNext(e -> resolveError(e))
                    .doOnNext(it -> saveAccount(context, it))
                    .switchIfEmpty(Flowable.error(new IOException("No service found")))
                    .firstElement()
                    .c();
            }
            catch (CompositeFailure e)
            {
                // prefer an HTTP error, then the first error, then the composite itself
                throw (Exception) new h.a.n.m.b.a_2<>(
                    new h.a.n.i.a.c_2<>(new h.a.l.a.g_2<>(DavValidationService::isHttpException, e.exceptions())),
                    new h.a.n.m.b.a_2<>(new h.a.n.i.a.c_2<>(e.exceptions()), e)).value();
            }
            catch (Throwable t)
            {
                // Other failures are logged, then rethrown unchanged.
                Log2.info("Error", "Unable to discover any services", t);
                throw t;
            }
        });
    }

    private static boolean isHttpException(Throwable e)
    {
        return e instanceof HttpStatusException;
    }

    /**
     * The response's relative URI is resolved against the base of its SERVICE_URL property, giving
     * an absolute URI.
     */
    private static URI resolveServiceUri(DavResponse it)
    {
        return it
            .baseUri(DavProperties.SERVICE_URL)
            .resolve(it.relativeUri());
    }

    /**
     * Takes the first response whose status is -1 and whose SERVICE_URL property reported 200.
     * When no response matches, the fallback supplier provides the value.
     */
    private static Maybe<URI> followRedirects(Multistatus capabilities)
    {
        return new h.a.n.m.b.a_2<Maybe<URI>>(
            new h.a.n.i.c.c_2<>(Maybe::m, new h.a.n.i.a.c_2<>(new h.a.n.f.c.e_2<>(it -> resolveServiceUri(it), new h.a.l.a.g_2<>(response -> response.status() == -1 && response.propertyStatus(DavProperties.SERVICE_URL) == 200, new MultistatusResponses(capabilities))))),
            (h.a.n.m.a_2<Maybe<URI>>) Maybe::h).value();
    }

    /**
     * The challenge is ignored, so its scheme is never checked.
     */
    private static AuthenticationStrategy createValidator(Credentials provider, Challenge config)
    {
        return new BasicAuthentication<>(provider);
    }

    /**
     * Only an exact RuntimeException, not a subclass, with a non-null cause is unwrapped. Every
     * other error passes through as it is.
     */
    private static Source<DiscoveredService> resolveError(Throwable e)
    {
        return Flowable.error((e.getClass().equals(RuntimeException.class) && e.getCause() != null) ? e.getCause() : e);
    }


    /**
     * Executes one request against the candidate and parses the reply as a multistatus. A failing
     * request is caught inside the lambda rather than thrown out of it.
     */
    private static Source<URI> fetchServices(HttpExecutor davRequestor, URI uri)
    {
        return Maybe
            .<Multistatus>e(e ->
            {
                try
                {
                    Multistatus value = davRequestor.execute(uri, responseParser);
                    if (!e.i())
                    {
                        e.c(value);
                    }
                }
                catch (Throwable t)
                {
                    if (!e.i())
                    {
                        e.a(t);
                    }
                }

            })
            .j(capabilities -> followRedirects(capabilities))
            .y();
    }

    /**
     * Each service URI becomes one candidate per discovery path, in list order.
     */
    private static Source<URI> candidateUris(URI uri)
    {
        return Flowable
            .fromIterable(discoveryPaths)
            .map(path -> uri.resolve(path));
    }

    /**
     * Records the provider of the discovered account in the provider store for this context.
     */
    private static void saveAccount(Context context, AccountDetails service)
    {
        new AccountTypeProviderService.ProviderStore(context).accept(service.account().provider());
    }


    /**
     * Validation result: an account named after the user name with the given provider, the same
     * credentials, and no extra settings.
     */
    private static final class DiscoveredService implements AccountDetails
    {
        private final Credentials provider;
        private final Provider descriptor;

        public DiscoveredService(Credentials provider, Provider descriptor)
        {
            this.provider = provider;
            this.descriptor = descriptor;
        }

        @Override
        public Box<AccountDetails> boxed()
        {
            return new AccountDetailsBox(this);
        }

        @Override
        public Account account()
        {
            return new BasicAccount(provider.userName().toString(), descriptor);
        }

        @Override
        public Credentials credentials()
        {
            return provider;
        }

        @Override
        public Bundle settings()
        {
            return Bundle.EMPTY;
        }

    }


}
