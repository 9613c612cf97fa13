/*
 * Fills a profile-selection tile for one of three cases: an "add profile" button, an existing
 * profile with its avatar, or a character. bindObject picks the case from the runtime type of the
 * object and, for a ProfileDisplay, from isAddButton. The add-button case hides the avatar and
 * highlight and shows a separate add view with a localized label and a configured icon. The other
 * cases show the avatar image and the name and hide the add view. All images are resized as
 * Character content and loaded through the shared image loader; objects of any other type leave
 * the view unchanged.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.ProfileAdapter;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;

public class ProfileAvatarView extends BaseRenderingItemView {
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private NetworkImageView _addView;
    
    private ImageView _profileContentCell;

    private TextView _nameText;
    private NetworkImageView _avatarImg;
    

    /**
     * Key looked up in the config image map to find the add-profile icon.
     */
    final String ADD_PROFILE_ICON_KEY = "ic_add_white";


    /**
     * Needed by UI Designer
     * @param context
     */
    public ProfileAvatarView(Context context) {
        super(context);
    }

    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     */
    public ProfileAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ProfileAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needed by UI Designer
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(21)
    public ProfileAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _nameText = (TextView)findViewById(R.id.profileselect_item_name);
        _avatarImg = (NetworkImageView) findViewById(R.id.profileselect_item_image);          
        _addView = (NetworkImageView)  findViewById(R.id.profileselect_list_add);
        _profileContentCell = (ImageView) findViewById(R.id.profileselect_item_highlight);
    }

    @Override
    public void bindObject(Object object, IHandleModuleActions moduleHandler) {
        // Every branch sets the visibility of both the add view and the avatar image, because a
        // tile may be bound in one mode and later in another.
        if(object instanceof ProfileAdapter.ProfileDisplay) {
            ProfileAdapter.ProfileDisplay profileDisplay = (ProfileAdapter.ProfileDisplay)object;

            if (profileDisplay.isAddButton()) {
                _profileContentCell.setVisibility(View.GONE);

                // hide this view - show proxy view
                _addView.setVisibility(View.VISIBLE);
                _avatarImg.setVisibility(View.GONE);

                // The localized-string lookup is given the raw resource text.
                _nameText.setText(MessageHelper.getLocalizedString(
                    getContext().getString(R.string.addProfile)));

                // The icon is looked up in the config image map by key and then resized with the
                // same Character rules as avatars.
                String url = ImageAPIHelper.resizeImageUrlForType(
                        horizonApp.getOldConfig().getImages().get(ADD_PROFILE_ICON_KEY), 
                        ModuleContentType.Character);

                _addView.setImageUrl(url, _imageLoader);
            }
            else {

                // getProfile and getAvatar are dereferenced without checks, so a non-add display
                // needs both set.
                ProfileModel profileModel = profileDisplay.getProfile();
                Avatar avatarModel = profileDisplay.getAvatar();

                _nameText.setText(profileModel.getDisplayName());

                String url = ImageAPIHelper.resizeImageUrlForType(avatarModel.getCharacterImageDisplay(), ModuleContentType.Character);
                _avatarImg.setImageUrl(url, _imageLoader);

                _profileContentCell.setVisibility(View.VISIBLE);
             
                _addView.setVisibility(View.GONE);
                _avatarImg.setVisibility(View.VISIBLE); 
            }
        } else if(object instanceof CharacterItemModel) {
            CharacterItemModel characterItem = (CharacterItemModel)object;

            // A character tile shows the name and image in the same views as a profile.
            _nameText.setText(characterItem.getName());

            // Set Image
            String url = ImageAPIHelper.resizeImageUrlForType(characterItem.getCharacterImageDisplay(), ModuleContentType.Character);
            _avatarImg.setImageUrl(url, _imageLoader);

            // Set State
            // hide this view - show proxy view
            _addView.setVisibility(View.GONE);
            _avatarImg.setVisibility(View.VISIBLE);
        }
    }

}
