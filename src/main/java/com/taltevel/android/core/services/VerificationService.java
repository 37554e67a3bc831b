/*
 * Builds the verification function for account data and a protocol. It picks the
 * com.taltevel.authenticate service from the data and wraps an executor chain with that service's
 * trust store, the app's product token, basic authentication and a redirect policy. It then sends
 * one request to the service URI. A rejected login gives false, while any other failure is logged
 * and rethrown.
 */
package com.taltevel.android.core.services;

import com.taltevel.smoothsetup.services.delegating.DelegatingVerificationService;
import com.taltevel.smoothsetup.utils.TrustStoreExecutor;

import api.model.account.services.AuthorityService;

import h.a.j.a.c_2;
import h.a.j.f.c.a.TemporaryRedirectPolicy;
import app.sync.log.Log2;

public final class VerificationService extends DelegatingVerificationService
{
    public VerificationService()
    {
        super(context -> (data, protocol) -> {
            // The log is opened with fixed levels on every verification call, not once per
            // service.
            Log2.open(context, "smoothsetup");
            Log2.setFileLogLevel(1);
            Log2.setLogLevel(3);
            // Takes the first com.taltevel.authenticate service of the data. Its key store (s())
            // configures TrustStoreExecutor and its URI (r()) is the request target.
            AuthorityService authenticateService = new h.a.m.FilteringIterator<>(data.r(), service -> "com.taltevel.authenticate".equals(service.authority())).next();

            // Layers from the inside out: a base executor built with 10000, 10000;
            // TrustStoreExecutor with the service's key store; a layer with the
            // PackageDescriptorProvider token; a layer with a_2(3); basic authentication with the
            // given protocol; and redirect following. Redirects are followed at most 5 times, and
            // only permanent or temporary ones to the same origin.
            c_2 client = new h.a.j.f.c.RedirectFollowingExecutor(
                    new h.a.j.f.a.BasicAuthExecutor(
                            new h.a.j.f.d.b_2(
                                    new h.a.j.f.e.a_2(
                                            new h.a.j.h.e_2(
                                                    new TrustStoreExecutor(
                                                            new h.a.j.h.a.a.a_2(
                                                                    new h.a.j.h.a.a_2(),
                                                                    10000, 10000),
                                                            authenticateService.getTrustStore())),
                                            new PackageDescriptorProvider(context)),
                                    new h.a.j.f.d.a.a_2(3)),
                            protocol),
                    new h.a.j.f.c.a.MaxRedirectsPolicy(
                            5,
                            new h.a.j.f.c.a.AnyOfRedirectPolicy(
                                    new h.a.j.f.c.a.PermanentRedirectPolicy(new h.a.j.f.c.a.SameOriginRedirectPolicy()),
                                    new TemporaryRedirectPolicy(new h.a.j.f.c.a.SameOriginRedirectPolicy()))));
            try
            {
                Log2.verbose("VerificationService", "Connecting ...");
                // Returns what the chain produces for the service URI, as built by
                // BooleanSettingFactory.
                return client.a(authenticateService.getServiceUri(), new BooleanSettingFactory());
            }
            catch (h.a.j.e.UnauthorizedException unauthorized)
            {
                // An unauthorized response counts as a failed check rather than an error, so wrong
                // credentials give false.
                Log2.verbose("VerificationService", "Unauthorized.", unauthorized);
                return false;
            }
            catch (Exception e)
            {
                // Every other exception is logged and rethrown unchanged to the caller.
                Log2.verbose("VerificationService", "Password verification failed.", e);
                throw e;
            }
        });
    }

}
