/*
 * Loads the active profile's inbox, drops hidden messages and shows the rest in a grid through a
 * MessageAdapter. When messages link to content, one second request fetches the distinct linked
 * ids and copies each item's content path and type onto the matching messages before display. A
 * process-wide static listener list connects instances. Each fragment registers in onViewCreated
 * and unregisters in onDestroyView. Callers push state changes with
 * triggerMessageStateChangedListeners, which update the cached _inbox and rebind without a network
 * call. The allClean view is visible only when a loaded inbox has no message left in a non-hidden
 * state.
 */
package com.evtetec.disneylife.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.MessageAdapter;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.CTOPageNames;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.activities.MainActivityBase;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import roboguice.inject.InjectView;

/**
 * Class to show inbox item message list
 */
public class MessagesFragment extends BaseAnalyticsFragment {
    private final static String TAG = MessagesFragment.class.getSimpleName();

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @InjectView(R.id.messages_list)
    private GridView messagesListView;

    /**
     * The cached inbox from the last successful fetch. It stays null until the first response
     * arrives and is edited in place by messageStateChanged.
     */
    private InboxResponseModel _inbox;

    @InjectView(R.id.allClean)
    private View allClean;

    /**
     * Holds the parent passed to onCreateView.
     */
    ViewGroup container;

    /**
     * Kept in a field so the same instance can be removed from the static list in onDestroyView.
     */
    private MessagesStateListener messagesStateListener;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected String getAnalyticsPageName() {
        return CTOPageNames.INBOX;
    }

    @Override
    protected String getOmnitureAnalyticsPageName() {
        return OmniturePageNames.INBOX;
    }

    @Override
    protected CTOPageIdSource getAnalyticsPageSource() {
        return CTOPageIdSource.Colllection;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        return inflater.inflate(R.layout.frag_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Load the list of messages
        messagesStateListener = new MessagesStateListener() {
            @Override
            public void onMessageStateChanged(InboxMessageModel newlyUpdatedItem) {
                messageStateChanged(newlyUpdatedItem);
            }

            @Override
            public void onInboxCleared() {
            }
        };
        // The fragment registers before the fetch starts, so state changes pushed during loading
        // still reach it.
        addMessageStateChangedListener(messagesStateListener);
        loadMessages(true);
        // Runs before the response arrives. With no cached inbox it hides allClean. With an inbox
        // cached from an earlier view, it reflects that inbox until the new data is shown.
        showCleanMessage();
        horizonApp.getAnalyticsManager().trackInboxPageNav();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super releases the static list's reference to this listener once
        // the view goes.
        removeMessageStateChangedListener(messagesStateListener);
        messagesStateListener = null;
        super.onDestroyView();
    }

    @Override
    protected String getHeaderName() {
        return MessageHelper.getLocalizedString(getString(R.string.messages));
    }

    /**
     * Works on the cached _inbox, which must already be loaded. A "hidden" item is removed from
     * the list; any other state is copied onto every message with the same id. The
     * loadMessages(false) call then rebinds from the cache without a request.
     */
    public void messageStateChanged(InboxMessageModel item) {
        List<InboxMessageModel> messages = _inbox.getInboxMessages();
        if (item.getState().equals("hidden")) {
            messages.remove(item);
        } else {
            for (InboxMessageModel msg : messages) {
                if (msg.getId().equals(item.getId())) {
                    msg.setState(item.getState());
                }
            }
        }
        loadMessages(false);
        showCleanMessage();
        checkInboxState();
    }

    /**
     * A request is made only when fetch is true or nothing is cached. Otherwise the grid is
     * rebound from _inbox, and progress and allClean are left for the caller to update.
     */
    public void loadMessages(boolean fetch) {
        if (fetch || _inbox == null) {
            showProgressIndicator();
            horizonApp.getHttpClient().getMessages(_authManager.getActiveProfile().getId(),
                    new Response.Listener<InboxResponseModel>() {
                        @Override
                        public void onResponse(InboxResponseModel inbox) {
                            // The response is dropped when the app's current activity is not a
                            // MainActivityBase, and _inbox and the grid stay as they were.
                            if (!(HorizonApp.getCurrentActivity() instanceof MainActivityBase)) {
                                return;
                            }
                            _inbox = inbox;
                            //remove all the hidden messages
                            ListIterator<InboxMessageModel> iterator = _inbox.getInboxMessages().listIterator();
                            while (iterator.hasNext()) {
                                if ("hidden".equals(iterator.next().getState())) {
                                    iterator.remove();
                                }
                            }
                            //If we have linked content we need to load it
                            if (!_inbox.getInboxMessages().isEmpty()) {
                                loadExtraContentForMessages();
                            } else {
                                showMessages();
                            }
                        }
                    },
                    new Response.Listener<HorizonHttpError>() {
                        @Override
                        public void onResponse(HorizonHttpError httpError) {
                            if (!(HorizonApp.getCurrentActivity() instanceof MainActivityBase)) {
                                return;
                            }
                            ((MainActivity)getActivity()).showDialog(
                                    MessageHelper.getLocalizedString(getString(R.string.genericError)),
                                    MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                                    android.R.drawable.ic_dialog_alert);
                            hideProgressIndicator();
                        }
                    }
            );
        } else {
            MessageAdapter adapter = new MessageAdapter(_inbox);
            messagesListView.setAdapter(adapter);
        }
    }

    private void loadExtraContentForMessages() {
        // Final so the response callback can write content back into these same message objects.
        final List<InboxMessageModel> messages = _inbox.getInboxMessages();
        if (messages != null && !messages.isEmpty()) {
            // Collects each distinct non-empty linked id once. For example, messages linked to A,
            // A and B give the request [A, B].
            List<String> contentIds = new ArrayList<>(messages.size());
            for (InboxMessageModel message : messages) {
                String contentId = message.getLinkedContentId();
                if (!StringUtils.isEmpty(contentId) && !contentIds.contains(contentId)) {
                    contentIds.add(message.getLinkedContentId());
                }
            }

            // With no linked content there is nothing to fetch, so the messages are shown
            // directly.
            if (contentIds.isEmpty()) {
                showMessages();
                return;
            }

            this.horizonApp.getHttpClient().getExtraContentForMessages(contentIds,
                    new Response.Listener<List<BaseItemModel>>() {
                        @Override
                        public void onResponse(List<BaseItemModel> items) {
                            // Each message with a linked id takes the content path and type of the
                            // first returned item whose id matches. Messages with no matching item
                            // are left unchanged.
                            for (InboxMessageModel message : messages) {
                                String id = message.getLinkedContentId();
                                if (id == null) continue;

                                for (BaseItemModel obj : items) {
                                    if (id.equals(obj.getId())) {
                                        message.setContent(obj.getContentPath(), obj.getType());
                                        break;
                                    }
                                }
                            }

                            showMessages();
                        }
                    },
                    new Response.Listener<HorizonHttpError>() {
                        @Override
                        public void onResponse(HorizonHttpError httpError) {
                            if (!(HorizonApp.getCurrentActivity() instanceof MainActivityBase)) {
                                return;
                            }
                            ((MainActivity)getActivity()).showDialog(
                                    MessageHelper.getLocalizedString(getString(R.string.genericError)),
                                    MessageHelper.getLocalizedString(getString(R.string.unknownServerError)),
                                    android.R.drawable.ic_dialog_alert);
                            hideProgressIndicator();
                        }
                    }
            );
        }
    }

    /**
     * Binds a fresh adapter over the whole cached inbox, then hides progress and updates allClean.
     */
    private void showMessages() {
        MessageAdapter adapter = new MessageAdapter(_inbox);
        messagesListView.setAdapter(adapter);
        hideProgressIndicator();
        showCleanMessage();
    }

    /**
     * Once an inbox is loaded, it notifies every registered listener, including this fragment's
     * own, whose onInboxCleared does nothing.
     */
    private void checkInboxState() {
        if(_inbox == null) return;
        triggerInboxClearedListeners();
    }

    /**
     * A missing inbox hides the view. An empty message list counts as all hidden because the loop
     * never clears the flag, so allClean is shown. A single message in any other state hides it.
     */
    private void showCleanMessage() {
        if (_inbox == null){
            allClean.setVisibility(View.GONE);
            return;
        }

        List<InboxMessageModel> messages = _inbox.getInboxMessages();
        boolean allMessagesAreHidden = true;
        for (InboxMessageModel message : messages){
            if(!"hidden".equals(message.getState())) {
                allMessagesAreHidden = false;
                break;
            }
        }

        if(allMessagesAreHidden) {
            allClean.setVisibility(View.VISIBLE);
        } else {
            allClean.setVisibility(View.GONE);
        }
    }

    public interface MessagesStateListener {
        void onMessageStateChanged(InboxMessageModel item);
        void onInboxCleared();
    }

    /**
     * Static, so it is shared by every instance in the process and keeps listeners until they are
     * removed.
     */
    private static ArrayList<MessagesStateListener> listeners = new ArrayList<MessagesStateListener>();

    public static void addMessageStateChangedListener(MessagesStateListener listener) {
        listeners.add(listener);
    }

    public static void removeMessageStateChangedListener(MessagesStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies listeners in registration order, and null entries are not called.
     */
    public static void triggerInboxClearedListeners() {
        for (MessagesStateListener listener : listeners) {
            if (listener != null) {
                listener.onInboxCleared();
            } else {
                removeMessageStateChangedListener(listener);
            }
        }
    }

    /**
     * Same walk as triggerInboxClearedListeners, passing inboxMessage to each non-null listener in
     * registration order.
     */
    public static void triggerMessageStateChangedListeners(final InboxMessageModel inboxMessage) {
        for (MessagesStateListener listener : listeners) {
            if (listener != null) {
                listener.onMessageStateChanged(inboxMessage);
            } else {
                removeMessageStateChangedListener(listener);
            }
        }
    }
}
