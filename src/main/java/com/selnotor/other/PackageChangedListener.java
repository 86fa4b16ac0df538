/*
 * Listener for a request that returns no data, as its Void type shows; it holds the
 * package-changed service it was made for, and a response takes no action.
 */
package com.selnotor.other;

import com.selnotor.service.selnotorPackageChangedService;
import com.selnotor.webservice.WebServiceListener;

public class PackageChangedListener extends WebServiceListener<Void> {

    final selnotorPackageChangedService service;

    public PackageChangedListener(selnotorPackageChangedService service) {
        this.service = service;
    }

    @Override
    public void onResponse(int status, Void response) {
    }

}
