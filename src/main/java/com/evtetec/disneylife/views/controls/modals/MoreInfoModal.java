/*
 * Shows a details card for a catalogue item, with content chosen by the item's exact runtime
 * class. Movies get a rating and duration row plus crew, language, genre and cast lists. Books get
 * level, page and category details plus authors, taken from the localization the Utils helper
 * returns. Characters get only a resized fact-card image. The item is also kept as JSON in the
 * arguments, so a re-created modal can parse it back. Closing sends a more-info analytics event.
 */
package com.evtetec.disneylife.views.controls.modals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.databinding.MoreInfoModalBinding;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookLocalizationModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;

public class MoreInfoModal extends FullScreenModal {
    private static final String ITEM = "item";
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private MoreInfoModalBinding _binding;
    private BaseItemModel _item;

    public static MoreInfoModal newInstance(BaseItemModel item) {
        MoreInfoModal modal = new MoreInfoModal();
        modal.init(item);

        return modal;
    }

    @Override
    public void createBody(LayoutInflater inflater, ViewGroup body) {
        _binding = MoreInfoModalBinding.inflate(inflater, body, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A modal the system re-creates has only its arguments.
        if (_item == null) {
            // Parsed through the parser helper, so the item comes back as its concrete model class
            // and the class checks below still work.
            _item = ParserHelper.parseBaseItemType(getArguments().getString(ITEM));
        }

        _binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _binding.scrollView.scrollTo(0,0);

        // Clear old states
        _binding.info.removeAllViews();
        _binding.leftContent.removeAllViews();
        _binding.rightContent.removeAllViews();

        // Title and description
        _binding.title.setText(_item.getName());
        _binding.description.setText(_item.getDescription());

        // The comparison uses ==, so it matches these exact classes only, and a subclass of a
        // model falls through to the final log branch.
        if(_item.getClass() == CharacterItemModel.class){
            _binding.content.setVisibility(View.GONE);
            _binding.characterFacts.setVisibility(View.VISIBLE);
        }
        else{
            _binding.content.setVisibility(View.VISIBLE);
            _binding.characterFacts.setVisibility(View.GONE);
        }

        if(_item.getClass() == MovieItemModel.class) {
            _binding.loading.setVisibility(View.GONE);

            loadMovieInfo();
            loadMovieContent();
        }
        else if(_item.getClass() == BookItemModel.class) {
            _binding.loading.setVisibility(View.GONE);

            loadBookInfo();
            loadBookContent();
        }
        else if(_item.getClass() == CharacterItemModel.class) {
            _binding.loading.setVisibility(View.VISIBLE);

            loadCharacterModule();
        }
        else{
            Log.d("More Info Modal","Could not parse given BaseItemModel into any relevant content");
        }
    }

    private void init(BaseItemModel item) {
        _item = item;
        Bundle args = new Bundle();
        args.putString(ITEM, item.toJson());
        setArguments(args);
    }

    /**
     * The card width in pixels is capped before the resize request: a dimension of 1200 px asks
     * for 1000, while 800 px asks for 800.
     */
    private void loadCharacterModule(){
        CharacterItemModel characterItem = (CharacterItemModel)_item;

        int cardWidth = (int)getResources().getDimension(R.dimen.more_info_width);
        final int maxAPIImageSize = 1000;

        // Cap the requested image width at 1000 pixels
        if(cardWidth > maxAPIImageSize){
            cardWidth = maxAPIImageSize;
        }

        _binding.characterFactsImage.setImageUrl(
                ImageAPIHelper.resizeImageUrl(characterItem.getCharacterCardImage(), cardWidth),
                horizonApp.getImageLoader());
    }

    /**
     * Builds an info row such as "rating | duration", with the length converted by
     * Utils.secondsToString.
     */
    private void loadMovieInfo() {
        MovieItemModel movie = (MovieItemModel)_item;

        // Ratings and duration
        addInfo(movie.getRating());
        addSeparator();
        addInfo(Utils.secondsToString(movie.getLength()));
    }

    /**
     * Crew entries read "Name (Role)" and cast entries read Name ("Character"). Languages are
     * joined on one line with commas, and the other lists put one entry per line.
     */
    private void loadMovieContent() {
        MovieItemModel movie = (MovieItemModel)_item;

        // Crew
        String[] crew = new String[movie.getCrew().size()];
        for(int i = 0; i < crew.length; i++){
            crew[i] = movie.getCrew().get(i).getName() + " (" + movie.getCrew().get(i).getRole() + ")";
        }

        addContent(MessageHelper.getLocalizedString(getResources().getString(R.string.crew)), crew, _binding.leftContent, true);
        addContent(MessageHelper.getLocalizedString(getResources().getString(R.string.languages)), movie.getLanguages().toArray(new String[0]), _binding.leftContent, false);
        addContent(MessageHelper.getLocalizedString(getResources().getString(R.string.genres)), movie.getGenres().toArray(new String[0]), _binding.leftContent, true);

        // Cast
        String[] cast = new String[movie.getCast().size()];
        for(int i = 0; i < cast.length; i++){
            cast[i] = movie.getCast().get(i).getName() + " (\"" + movie.getCast().get(i).getCharacter() + "\")";
        }

        addContent(MessageHelper.getLocalizedString(getResources().getString(R.string.cast)), cast, _binding.rightContent, true);
    }

    private void loadBookInfo() {
        BookItemModel book = (BookItemModel)_item;
        BookLocalizationModel bookLocalization = Utils.getLocalizedBookContent(book);
        // With no localization for the book, neither info nor authors are shown; loadBookContent
        // makes the same check.
        if (bookLocalization == null) {
            return;
        }

        // All books are labeled "All Levels"
        addInfo(MessageHelper.getLocalizedString(getResources().getString(R.string.allLevels)));
        addSeparator();

        // Pages
        addInfo(bookLocalization.getPageCount() + " " + MessageHelper.getLocalizedString(getResources().getString(R.string.pages)));

        // Category
        if(!StringUtils.isEmpty(book.getSituationalCategory())){
            addSeparator();
            addInfo(book.getSituationalCategory());
        }
    }

    private void loadBookContent(){
        BookItemModel book = (BookItemModel)_item;
        BookLocalizationModel bookLocalization = Utils.getLocalizedBookContent(book);
        if (bookLocalization == null) {
            return;
        }

        // Authors
        addContent(MessageHelper.getLocalizedString(getResources().getString(R.string.author)), bookLocalization.getAuthors().toArray(new String[0]), _binding.leftContent, true);
    }

    private void addSeparator(){
        TextView separator = new TextView(getContext());
        separator.setText("   |   ");
        separator.setTextAppearance(getContext(), R.style.horizonBodySmall);
        separator.setTextColor(getResources().getColor(R.color.gray));
        _binding.info.addView(separator);
    }

    private void addInfo(String infoData){
        TextView info = new TextView(getContext());
        info.setText(infoData);
        info.setTextAppearance(getContext(), R.style.horizonBodySmall);
        info.setTextColor(getResources().getColor(R.color.gray));
        _binding.info.addView(info);
    }

    /**
     * Adds a title view and a single body view holding every entry. For example, {"A","B","C"}
     * becomes "A\nB\nC" when onePerLine is true and "A, B, C" when false. An empty array still
     * adds the title, with an empty body below it.
     */
    private void addContent(String title, String[] content, LinearLayout body, boolean onePerLine){
        TextView titleContent = new TextView(getContext());
        titleContent.setText(title);
        titleContent.setTextAppearance(getContext(), R.style.horizonBodyRegular);
        titleContent.setTextColor(getResources().getColor(R.color.gray));
        body.addView(titleContent);

        String allContent = "";

        for(int i = 0; i < content.length; i++){
            allContent += content[i];
            if(i != content.length - 1){
                allContent += onePerLine ? "\n" : ", ";
            }
        }

        TextView all = new TextView(getContext());
        body.addView(all);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin spaces each section from the next title added to the same column.
        lp.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.content_margin));
        all.setLayoutParams(lp);
        all.setText(allContent);
        all.setTextAppearance(getContext(), R.style.horizonBodySmall);
        all.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The false flag goes to analytics on every close; its meaning lies in the analytics
        // manager.
        horizonApp.getAnalyticsManager().trackMoreInfoCard(_item, false);
        super.onDismiss(dialog);
    }
}
