/*
 * Maps the groups endpoints. The group list travels as a JSON object from group id to group and is
 * read or saved whole. Single groups are fetched by id, and channel replacement and standby
 * threshold are PUT per channel. Both list requests turn the map's values into a Groups object,
 * and saving rebuilds the map keyed by each group's own id. Requests that return no data discard
 * the response.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.group.ChannelReplacementRequest;
import com.fenvozo.smartlink.model.group.ChannelThresholdRequest;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;

import java.util.HashMap;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * The installation's groups (a JSON object keyed by group id), one group, and a channel's replacement.
 */
public interface GroupApi {

    @GET("/v1/smartlink/groups")
    HashMap<String, Group> getGroups();

    @PUT("/v1/smartlink/groups")
    HashMap<String, Group> saveGroups(@Body HashMap<String, Group> groups);

    @GET("/v1/smartlink/groups/{groupId}")
    Group getGroup(@Path("groupId") String groupId);

    @PUT("/v1/smartlink/channels/{channelId}/replacement")
    Response putChannelReplacement(@Path("channelId") String channelId, @Body ChannelReplacementRequest request);

    @PUT("/v1/smartlink/groups/{groupId}/channels/{channelId}")
    Response putChannelThreshold(@Path("groupId") String groupId, @Path("channelId") String channelId,
                                 @Body ChannelThresholdRequest request);

    class GetGroupsRequest extends RetrofitSpiceRequest<Groups, GroupApi> {
        public GetGroupsRequest() {
            super(Groups.class, GroupApi.class);
        }

        @Override
        public Groups loadDataFromNetwork() {
            // Only the map's values are kept; HashMap values come in no fixed order, so the Groups
            // constructor receives the groups unordered.
            return new Groups(getService().getGroups().values());
        }
    }

    class GroupsRequest extends RetrofitSpiceRequest<Groups, GroupApi> {
        public GroupsRequest() {
            super(Groups.class, GroupApi.class);
        }

        @Override
        public Groups loadDataFromNetwork() {
            // Makes the same call as GetGroupsRequest and builds its result the same way.
            return new Groups(getService().getGroups().values());
        }
    }

    class SaveGroupsRequest extends RetrofitSpiceRequest<Groups, GroupApi> {
        private final Groups groups;

        public SaveGroupsRequest(Groups groups) {
            super(Groups.class, GroupApi.class);
            this.groups = groups;
        }

        @Override
        public Groups loadDataFromNetwork() {
            // Keyed by getGroupId, so two groups with the same id leave only the later one in the
            // body.
            HashMap<String, Group> body = new HashMap<>();
            for (Group group : groups.getGroups()) {
                body.put(group.getGroupId(), group);
            }
            // The result comes from the server's reply, not from the groups that were sent.
            return new Groups(getService().saveGroups(body).values());
        }
    }

    class GetGroupRequest extends RetrofitSpiceRequest<Group, GroupApi> {
        private final String groupId;

        public GetGroupRequest(String groupId) {
            super(Group.class, GroupApi.class);
            this.groupId = groupId;
        }

        @Override
        public Group loadDataFromNetwork() {
            // Like each group of the list (Groups), the group's channels are sorted and its rules joined to them.
            Group group = getService().getGroup(groupId);
            group.linkRulesToChannels();
            return group;
        }
    }

    class PutChannelReplacementRequest extends RetrofitSpiceRequest<Void, GroupApi> {
        private final String channelId;
        private final ChannelReplacementRequest request;

        public PutChannelReplacementRequest(String channelId, ChannelReplacementRequest request) {
            super(Void.class, GroupApi.class);
            this.channelId = channelId;
            this.request = request;
        }

        @Override
        public Void loadDataFromNetwork() {
            // The response is discarded; the listener receives null on success.
            getService().putChannelReplacement(channelId, request);
            return null;
        }
    }

    /** The standby threshold of a channel (StandByActivity). */
    class PutChannelThresholdRequest extends RetrofitSpiceRequest<Void, GroupApi> {
        private final String groupId;
        private final String channelId;
        private final ChannelThresholdRequest request;

        public PutChannelThresholdRequest(String groupId, String channelId, ChannelThresholdRequest request) {
            super(Void.class, GroupApi.class);
            this.groupId = groupId;
            this.channelId = channelId;
            this.request = request;
        }

        @Override
        public Void loadDataFromNetwork() {
            // Both ids go into the path and the threshold request is the body; the response is
            // discarded.
            getService().putChannelThreshold(groupId, channelId, request);
            return null;
        }
    }
}
