/*
 * Declares one JSON call that lists the groups with temperature sensors, and two report downloads
 * that return Retrofit's raw Response so the document bytes reach the caller unconverted. The
 * docformat header is passed through to the server on both downloads. ExportRecord keeps the
 * format package-visible so that ReportExportTask can choose the file extension after the
 * download.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.group.ListOfGroupWithTemperatureSensor;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Reports: the temperature sensors with their oldest dates, and the report files (PDF or XLS, by the docformat header).
 */
public interface ReportExportApi {

    @GET("/v1/smartlink/report/oldestdates")
    ListOfGroupWithTemperatureSensor getGroupsWithTemperatureSensors();

    /**
     * These two paths lack the /v1/smartlink prefix of the other calls but resolve against the
     * same base URL; Retrofit leaves out any query or header whose value is null.
     */
    @GET("/report/temperature")
    Response exportTemperature(@Query("groupIds") String groupIds, @Query("from") String from, @Query("to") String to,
                               @Query("hours") String hours, @Header("docformat") String docFormat);

    @GET("/report/emergencylights")
    Response exportEmergencyLights(@Header("docformat") String docFormat);

    class GetGroupsWithTemperatureSensorsRequest extends RetrofitSpiceRequest<ListOfGroupWithTemperatureSensor, ReportExportApi> {
        public GetGroupsWithTemperatureSensorsRequest() {
            super(ListOfGroupWithTemperatureSensor.class, ReportExportApi.class);
        }

        @Override
        public ListOfGroupWithTemperatureSensor loadDataFromNetwork() {
            return getService().getGroupsWithTemperatureSensors();
        }
    }

    class ExportRecord extends RetrofitSpiceRequest<Response, ReportExportApi> {
        private final String groupIds;
        private final String from;
        private final String to;
        private final String hours;
        /**
         * ReportExportTask.write reads this field: "XLS" gives an .xls file and any other value
         * gives a .pdf.
         */
        final String docFormat;

        public ExportRecord(String groupIds, String from, String to, String hours, String docFormat) {
            super(Response.class, ReportExportApi.class);
            this.groupIds = groupIds;
            this.from = from;
            this.to = to;
            this.hours = hours;
            this.docFormat = docFormat;
        }

        @Override
        public Response loadDataFromNetwork() {
            return getService().exportTemperature(groupIds, from, to, hours, docFormat);
        }
    }

    /**
     * Unlike ExportRecord this takes no group, date or hour filter; only the format header is
     * sent.
     */
    class ReportExportRequest extends RetrofitSpiceRequest<Response, ReportExportApi> {
        final String docFormat;

        public ReportExportRequest(String docFormat) {
            super(Response.class, ReportExportApi.class);
            this.docFormat = docFormat;
        }

        @Override
        public Response loadDataFromNetwork() {
            return getService().exportEmergencyLights(docFormat);
        }
    }
}
