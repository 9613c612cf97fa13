/*
 * Shows one inbox message in a modal and lets the user act on it, with two paths chosen by whether
 * the message has a coupon definition id. Coupon messages fetch the profile's issued codes at once
 * and let the user issue a new one; other messages offer an optional navigation button and a
 * delete button. Opening an unread message marks it read on the server. Server calls share the
 * activity's progress indicator. Successful state changes are reported to MessagesFragment
 * listeners, and each action is sent to analytics.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.ModalMessageBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.fragments.MessagesFragment;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.profile.GrantCouponResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.InboxUpdateMessageResponseModel;
import com.evtetec.horizonhttp.datamodel.profile.RedemptionCodesResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

public class MessageModal extends Modal {
    private static final String TAG = MessageModal.class.getSimpleName();
    private static final String CONTENT = "content";
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Set in createBody and used by every method below, so none of them may run before the view is
     * inflated.
     */
    private ModalMessageBinding _binding;
    /**
     * Holds the message for the fragment's lifetime; its state string is changed in place, and the
     * same object is passed to the state-change listeners.
     */
    private InboxMessageModel _content;

    /**
     * The message is set before the fragment is shown, so it is available when onViewCreated fills
     * in the views. A copy goes into the arguments for a modal the system re-creates.
     */
    public static MessageModal newInstance(InboxMessageModel content) {
        MessageModal modal = new MessageModal();
        modal.init(content);

        return modal;
    }

    private void init(InboxMessageModel content) {
        _content = content;
        Bundle args = new Bundle();
        args.putString(CONTENT, content.toJson());
        setArguments(args);
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup body) {
        _binding = ModalMessageBinding.inflate(inflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a fragment re-created by the system arrives here with no message, since newInstance
        // always sets it; the JSON written by init is parsed back with Gson.
        if (_content == null) {
            _content = ParserHelper.getGson().fromJson(getArguments().getString(CONTENT), InboxMessageModel.class);
        }

        _binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _binding.couponCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCouponToClipboard();
            }
        });

        // Set default states
        _binding.couponCode.setVisibility(View.GONE);
        // Every coupon view starts hidden; addCouponContent and displayCouponCode reveal them only
        // on the coupon path.
        _binding.remainingCodeCount.setVisibility(View.GONE);
        _binding.couponContent.setVisibility(View.GONE);

        // show image
        int messageWidth = (int)getResources().getDimension(R.dimen.message_tile_width);
        // getDimension returns pixels as a float, truncated here, so the image service is asked
        // for an image as wide as a message tile on this screen.
        String resizeImageUrl = ImageAPIHelper.resizeImageUrl(_content.getImage(),messageWidth);
        _binding.background.setImageUrl(resizeImageUrl, horizonApp.getImageLoader());

        // title
        _binding.title.setText(_content.getName());

        // Body
        _binding.displayedMessage.setText(_content.getDescription());

        //Actions
        if(!StringUtils.isEmpty(_content.getCouponDefinitionId())){
            addCouponContent(_content);
        }
        else{
            addMessageContent(_content);
        }

        // The state is set to "read" before the request is sent. A failed request shows an error
        // but leaves the local state as "read".
        if ((_content.getState().equals("unread"))) {
            _content.setState("read");
            MainActivity.getInstance().showProgressIndicator();
            horizonApp.getHttpClient().updateMessageState(horizonApp.getAuthManager().getActiveProfile().getId(), _content.getId(), "read", new Response.Listener<InboxUpdateMessageResponseModel>() {
                @Override
                public void onResponse(InboxUpdateMessageResponseModel inboxUpdateMessageResponseModel) {
                    MainActivity.getInstance().hideProgressIndicator();
                    MessagesFragment.triggerMessageStateChangedListeners(_content);
                }
            }, new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError error) {
                    MainActivity.getInstance().hideProgressIndicator();
                    showUpdateError();
                }
            });
        }

        // Starts the modal at the top of its content.
        _binding.scroll.scrollTo(0,0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A request started by this modal may still be running when it closes, so the indicator is
        // hidden here rather than left for a callback that may never hide it.
        MainActivity.getInstance().hideProgressIndicator();
        super.onDismiss(dialog);
    }

    /**
     * Button 1 issues a new code and button 2 opens the message's web link. The issued codes are
     * fetched right away, so a code issued earlier shows without any tap.
     */
    private void addCouponContent(final InboxMessageModel content){
        _binding.couponContent.setVisibility(View.VISIBLE);
        _binding.button1.setText(content.getButtonLabel1());
        _binding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                issueCoupon(content);
            }
        });
        _binding.button2.setText(content.getButtonLabel2());
        _binding.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().showWebview(content.getButtonUrl2(), content.getButtonLabel2());
                trackCallToAction(content.getButtonLabel2());
                dismiss();
            }
        });

        getCoupons(content);
    }

    /**
     * Shows the newest issued code for this coupon, the last in the list, and how many more may be
     * issued.
     */
    private void displayCouponCode(InboxMessageModel content, RedemptionCodesResponseModel response){
        _binding.couponCode.setVisibility(View.VISIBLE);
        _binding.remainingCodeCount.setVisibility(View.VISIBLE);

        List<String> couponsForCurrentContent = response.getRedemptionCodesForCoupon(content.getCouponDefinitionId());

        if(couponsForCurrentContent != null && couponsForCurrentContent.size() > 0){
            _binding.couponCode.setText(couponsForCurrentContent.get(couponsForCurrentContent.size() - 1));

            // Coupons remaining is 5 minus the number of codes already issued
            int numCouponsRemaining = 5 - couponsForCurrentContent.size();
            // Clamped so the count never goes negative: 2 issued codes give 3 remaining, while 7
            // issued codes give 0 rather than -2.
            if(numCouponsRemaining < 0){
                numCouponsRemaining = 0;
            }
            
            // A getString call needs the fragment attached, and this runs in a network callback
            // that may arrive after the modal is dismissed.
            if (isAdded()) {
                _binding.remainingCodeCount.setText(MessageHelper.getLocalizedString(getContext()
                        .getString(R.string.couponsRemainingPart1)) + " " + String
                        .valueOf(numCouponsRemaining) + " " + MessageHelper
                        .getLocalizedString(getContext().getString(R.string.couponsRemainingPart2)));
            }
        }
        else{
            Log.d(TAG, "There are no codes that match the _content id");
            MainActivity.getInstance().hideProgressIndicator();
        }
    }

    /**
     * On success the code list is fetched again rather than read from the grant response, so the
     * new code is shown as the last list entry. The progress indicator stays up until getCoupons
     * hides it.
     */
    private void issueCoupon(final InboxMessageModel content){
        MainActivity.getInstance().showProgressIndicator();

        horizonApp.getHttpClient().issueCouponCode(content.getCouponDefinitionId(), new Response.Listener<GrantCouponResponseModel>() {
            @Override
            public void onResponse(GrantCouponResponseModel grantCouponResponseModel) {
                getCoupons(content);

                // Send analytics event
                trackStoreDiscount(content, grantCouponResponseModel);
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                // The dialog is skipped if the modal has already gone, but the indicator is hidden
                // either way.
                if (isAdded()) {
                    MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getString(R.string.genericError)), MessageHelper.getLocalizedString(getString(R.string.retrieveCouponsError)), android.R.drawable.ic_dialog_alert);
                }
                MainActivity.getInstance().hideProgressIndicator();
            }
        });
    }

    private void trackStoreDiscount(InboxMessageModel messageModel, GrantCouponResponseModel grantCouponResponseModel) {
        horizonApp.getAnalyticsManager().
                trackMessageStoreDiscount(messageModel,
                        grantCouponResponseModel.getRedemptionCode(),
                        horizonApp.getPreferences().getMemberId());
    }

    /**
     * Shows the indicator even when issueCoupon has already shown it. Every success or failure
     * path below reaches a hide call.
     */
    private void getCoupons(final InboxMessageModel content){
        MainActivity.getInstance().showProgressIndicator();

        horizonApp.getHttpClient().getIssuedCoupons(content.getCouponDefinitionId(), new Response.Listener<RedemptionCodesResponseModel>() {
            @Override
            public void onResponse(RedemptionCodesResponseModel response) {
                // Hidden here when codes are returned; displayCouponCode hides it when none match
                if(response.getRedemptionCodes().size() > 0)
                {
                    MainActivity.getInstance().hideProgressIndicator();
                }

                displayCouponCode(content, response);
            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                if (isAdded()) {
                    MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getContext().getString(R.string
                            .genericError)), MessageHelper.getLocalizedString(getContext().getString(R.string
                            .retrieveCouponsError)), android.R.drawable.ic_dialog_alert);
                }
                MainActivity.getInstance().hideProgressIndicator();
            }
        });
    }

    private void copyCouponToClipboard(){
        // Copies whatever text the code view shows, so it is only useful once displayCouponCode
        // has filled it in; the clip label is the localized coupon string.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(MessageHelper.getLocalizedString(getContext()
                .getString(R.string.coupon)), _binding.couponCode.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), MessageHelper.getLocalizedString(getContext().getString(R.string.couponCopied)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Button 1 appears only when the message links to in-app content. Button 2 always deletes,
     * which on the server means setting the state to "hidden".
     */
    private void addMessageContent(final InboxMessageModel content){
        _binding.button1.setText(content.getButtonLabel1());

        if(StringUtils.isEmpty(content.getContentPath())){
            _binding.button1.setVisibility(View.GONE);
        }
        else{
            _binding.button1.setVisibility(View.VISIBLE);
            _binding.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().showContentFragment(content.getContentPath());
                    // The analytics label is the localized "go" string, not button 1's own text.
                    trackCallToAction(MessageHelper.getLocalizedString(getContext()
                            .getString(R.string.go)));
                    dismiss();
                }
            });
        }
        _binding.button2.setText(MessageHelper.getLocalizedString(getContext().getString(R.string
                .delete)));
        _binding.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().showProgressIndicator();

                //Track Analytics
                horizonApp.getAnalyticsManager().trackMessageDelete(_content);

                horizonApp.getHttpClient().updateMessageState(horizonApp.getAuthManager().getActiveProfile().getId(), content.getId(), "hidden", new Response.Listener<InboxUpdateMessageResponseModel>() {
                    @Override
                    public void onResponse(InboxUpdateMessageResponseModel inboxUpdateMessageResponseModel) {
                        MainActivity.getInstance().hideProgressIndicator();
                        // The local state changes only after the server accepts it. On failure the
                        // modal stays open and the message keeps its previous state.
                        content.setState("hidden");
                        MessagesFragment.triggerMessageStateChangedListeners(_content);
                        dismiss();
                    }
                }, new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError error) {
                        showUpdateError();
                        MainActivity.getInstance().hideProgressIndicator();
                    }
                });
            }
        });
    }

    /**
     * Every call-to-action event is tied to the message this modal shows, along with the given
     * label.
     */
    private void trackCallToAction(String label) {
        horizonApp.getAnalyticsManager().trackMessageCallToAction(_content, label);
    }

    private void showUpdateError(){
        // Like the other error dialogs, this is skipped when the fragment is no longer attached,
        // because getContext would not give the strings.
        if (isAdded()) {
            MainActivity.getInstance().showDialog(MessageHelper.getLocalizedString(getContext().getString(R.string.genericError)), MessageHelper.getLocalizedString(getContext().getString(R.string.unknownServerError)), android.R.drawable.ic_dialog_alert);
        }
    }
}
