/*
 * The constructor calls mergeResponses right away, so Channels is filled as soon as the object is
 * built.
 */
package sdk.contentdirect.webservice.models;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.webservice.message.RetrieveChannelContext;
import sdk.contentdirect.webservice.message.RetrieveChannelMetadata;

/**
 * The channels of the metadata joined with the subscriber's context for each, in metadata order.
 * A channel without a context is left out.
 */
public class MergedChannels extends MergedBase<RetrieveChannelMetadata.Response, RetrieveChannelContext.Response> {

    public List<MergedChannel> Channels;

    public MergedChannels(RetrieveChannelMetadata.Response metadataResponse, RetrieveChannelContext.Response contextResponse) {
        super(metadataResponse, contextResponse);
        mergeResponses();
    }

    @Override
    protected void mergeResponses() {
        // Reset to an empty list first, so a failed check leaves Channels empty, not null.
        Channels = new ArrayList<>();
        if (!isInitialized() || metadataResponse.Channels == null || contextResponse.ChannelContexts == null) {
            return;
        }
        for (ChannelThumbnail channel : metadataResponse.Channels) {
            for (ChannelContext context : contextResponse.ChannelContexts) {
                // The first context with an equal id Value wins; for example, metadata ids 1, 2, 3
                // and contexts for 3 and 1 give channels 1 then 3, and channel 2 is dropped. A
                // null id never matches.
                if (channel.Id != null && context.Id != null && channel.Id.Value != null && channel.Id.Value.equals(context.Id.Value)) {
                    // The context response's GuideId is handed to every merged channel.
                    Channels.add(new MergedChannel(channel, context, contextResponse.GuideId));
                    break;
                }
            }
        }
    }
}
