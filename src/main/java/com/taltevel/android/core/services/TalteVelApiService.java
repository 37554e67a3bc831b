/*
 * Sets up the API service with a value that StringDecryptor produces from two fixed strings. That
 * value is split into two parts, which are handed to e_2.
 */
package com.taltevel.android.core.services;

import com.taltevel.android.core.StringDecryptor;
import com.taltevel.android.core.services.api.ApiServiceFactory;
import com.taltevel.smoothsetup.services.delegating.DelegatingTalteVelApiService;

import h.a.r.b.e_2;

public final class TalteVelApiService extends DelegatingTalteVelApiService
{
    public TalteVelApiService()
    {
        super(new ApiServiceFactory(context -> {
            String decrypted = new StringDecryptor().decrypt("RKu3joe7TqzSlzn9pSmmQN1X+7iqu6eT3vYCUUNXnXKyITXNZDaC6V9gQZeDNxFAwbstgSj2o3paHFgcPUaZT8Lc1zpWA3IvU+5zYpirMtSRtn8LfA35bAnh0tCB0lRj5RPggIjT15cXRw8YoUII701i4ALdPTQa+4DUruqj", "yhswWjn2GiKV3ilM2HOuzsVTCkTAmmMSXscFnho9SJgOijVaD/7w6ptVTxsOxooyZ3T6/P4tca1bw/Juoco41V5Heb5klHihS19NLW5OGFa/D11tfPkLjSBUz7WqSWsS");
            // Splits at two thirds of the length using integer division, and the last third is
            // passed first. For example, length 10 gives 10 / 3 * 2 = 6, so characters 6 to 9 go
            // first and 0 to 5 second.
            return new e_2(decrypted.substring((decrypted.length() / 3) * 2), decrypted.substring(0,  (decrypted.length() / 3) * 2));
        }));
    }

}
