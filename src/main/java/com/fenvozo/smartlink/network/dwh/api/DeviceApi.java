/*
 * Retrofit interface for registering and deleting gateways and for reading and saving sites. Each
 * endpoint is paired with a RoboSpice request class that holds its arguments and calls the service
 * when run. The register, sites and put-site requests return the endpoint's result, while the
 * delete request discards the response.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.device.Device;
import com.fenvozo.smartlink.model.device.DevicePairing;
import com.fenvozo.smartlink.model.device.DeviceSite;
import com.fenvozo.smartlink.model.device.DeviceSites;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Gateways and sites of the user.
 */
public interface DeviceApi {

    /**
     * The pairing is sent as the request body, and the server's device is returned.
     */
    @POST("/v1/devices")
    Device registerDevice(@Body DevicePairing pairing);

    @DELETE("/v1/devices/{deviceId}")
    Response deleteDevice(@Path("deviceId") String deviceId);

    /**
     * Unlike the device paths, the site paths carry no /v1 prefix.
     */
    @GET("/sites")
    DeviceSites getSites();

    @PUT("/sites/{siteId}")
    DeviceSite putSite(@Path("siteId") String siteId, @Body DeviceSite site);

    class RegisterDeviceRequest extends RetrofitSpiceRequest<Device, DeviceApi> {
        private final DevicePairing pairing;

        public RegisterDeviceRequest(DevicePairing pairing) {
            super(Device.class, DeviceApi.class);
            this.pairing = pairing;
        }

        @Override
        public Device loadDataFromNetwork() {
            return getService().registerDevice(pairing);
        }
    }

    class DeleteDeviceRequest extends RetrofitSpiceRequest<Object, DeviceApi> {
        private final String deviceId;

        public DeleteDeviceRequest(String deviceId) {
            super(Object.class, DeviceApi.class);
            this.deviceId = deviceId;
        }

        @Override
        public Object loadDataFromNetwork() {
            // The response is dropped and null returned, so a listener learns only whether the
            // call succeeded.
            getService().deleteDevice(deviceId);
            return null;
        }
    }

    class GetSitesRequest extends RetrofitSpiceRequest<DeviceSites, DeviceApi> {
        public GetSitesRequest() {
            super(DeviceSites.class, DeviceApi.class);
        }

        @Override
        public DeviceSites loadDataFromNetwork() {
            return getService().getSites();
        }
    }

    class PutSiteRequest extends RetrofitSpiceRequest<DeviceSite, DeviceApi> {
        private final DeviceSite site;

        public PutSiteRequest(DeviceSite site) {
            super(DeviceSite.class, DeviceApi.class);
            this.site = site;
        }

        @Override
        public DeviceSite loadDataFromNetwork() {
            // The site's own id fills the path and the whole site is the body; the server's
            // version of the site is returned.
            return getService().putSite(site.getSiteId(), site);
        }
    }
}
