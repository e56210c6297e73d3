/*
 * Shows a forum account's statistics as a list card, choosing dark or light layouts from the app
 * theme. onActivityCreated reads the module id, loads the account, hides the card and the empty
 * view, then starts a StatisticsTask. The task shows the progress bar, fetches settings if the
 * account has none, then fetches the statistics off the UI thread. It then turns each non-null
 * count into a row of a new StatisticsCard and shows either the card or the empty view before
 * fading the progress bar out. The refresh menu item and an activity result with request code 111
 * start the task again, with statisticsTask tracking the latest run.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticEntry;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.data.ForumRepository;
import com.wellaren.util.BackgroundTask;
import com.development.explotic.phoenix.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Set in onCreate and used by onCreateView, the repository calls and every theme check, so
     * onCreate must run before any of them.
     */
    protected ApplicationContext appContext;
    /**
     * Loaded in onActivityCreated before the task starts, because fetchStatistics reads its
     * settings field.
     */
    private ForumAccount forumModule;
    private CardViewNative statisticsCard;
    protected long moduleId;
    private TextView emptyView;
    /**
     * Holds the most recently started task; the refresh handler reads its status to avoid running
     * two fetches at once.
     */
    private StatisticsTask statisticsTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is never asked to build its menu, so the refresh item would
        // not appear.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) this.getActivity()
                .getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, including other
        // casing, falls through to the light one.
        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater
                    .inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument loads the account
        // for id 0 rather than failing here.
        moduleId = args.getLong("ARG_MODULE_ID");

        forumModule = appContext.forumRepository.loadAccount(moduleId);

        statisticsCard = (CardViewNative) getActivity().findViewById(
                R.id.card_statistics_stats);
        // The card stays hidden until the task has rows to put in it, so an empty card never
        // flashes on screen.
        statisticsCard.setVisibility(View.GONE);

        this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);

        // Hide empty view
        this.emptyView.setVisibility(View.GONE);

        // Started only after statisticsCard and emptyView are looked up, since onPostExecute
        // writes to both.
        statisticsTask = new StatisticsTask();
        statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on a malformed color string; the catch logs it and the item
            // keeps the icon from the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_refresh) {
            // A refresh tap while a task is in any state other than FINISHED is ignored, so only
            // one fetch runs at a time.
            if (statisticsTask == null || statisticsTask.status == BackgroundTask.TaskStatus.FINISHED) {
                statisticsTask = new StatisticsTask();
                statisticsTask.execute();
            }
        }

        // The refresh item is not reported as consumed here; the result comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode,
                                       final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads whatever the result code, and unlike the refresh item it does
        // not check whether a task is already running.
        if (requestCode == 111) {
            statisticsTask = new StatisticsTask();
            statisticsTask.execute();
        }
    }

    private final class StatisticsTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            // getView can be null at this point; the exception is logged so the fetch still
            // proceeds without a visible spinner.
            try {
                ProgressBar progress = (ProgressBar) getView()
                        .findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {

            // The result is null when fetchStatistics caught an exception, which the checks below
            // treat as a failure.
            ForumRepository.Result<ForumStatistics> retval = (ForumRepository.Result<ForumStatistics>) result;
            // The fragment may have been detached during the fetch; getString and getActivity need
            // it attached, so nothing is updated otherwise.
            if (isAdded()) {

                if (retval != null && retval.success && retval.data != null) { // Success

                    // The default DecimalFormat groups digits by the device locale, e.g. 1234567
                    // shows as "1,234,567" in a US locale.
                    DecimalFormat formatter = new DecimalFormat();

                    // Add stats
                    List<StatisticEntry> items = new ArrayList<StatisticEntry>();
                    // Each count adds a row only when non-null, in the fixed order threads, posts,
                    // members, active members, online and guests, so an absent count drops its row
                    // instead of showing zero.
                    if (retval.data.totalThreads != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.total_threads);
                        item.value = formatter.format(retval.data.totalThreads);
                        items.add(item);
                    }

                    if (retval.data.totalPosts != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.total_posts);
                        item.value = formatter.format(retval.data.totalPosts);
                        items.add(item);
                    }

                    if (retval.data.totalMembers != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.total_members);
                        item.value = formatter.format(retval.data.totalMembers);
                        items.add(item);
                    }

                    if (retval.data.activeMembers != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.active_members);
                        item.value = formatter.format(retval.data.activeMembers);
                        items.add(item);
                    }

                    if (retval.data.totalOnline != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.total_online);
                        item.value = formatter.format(retval.data.totalOnline);
                        items.add(item);
                    }

                    if (retval.data.guestOnline != null) {
                        StatisticEntry item = new StatisticEntry();
                        item.label = getString(R.string.guest_online);
                        item.value = formatter.format(retval.data.guestOnline);
                        items.add(item);
                    }

                    // A successful result with all six counts null shows the empty view, the same
                    // as a failure but without a toast.
                    if (items.size() > 0) {

                        StatisticsCard card = new StatisticsCard(appContext);
                        card.items = items;
                        card.init();

                        // The first load attaches the card; later loads replace it so the existing
                        // card view is reused.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(card);
                        } else {
                            statisticsCard.replaceCard(card);
                        }

                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // Hide stats container
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Hide stats container
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // show error message if any
                    if (retval != null && retval.message != null
                            && retval.message.length() > 0) {
                        String errorMessage = retval.message;
                        Toast.makeText(getActivity(), errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Task is done, remove progress bar
                try {
                    // getView can be null while the fragment is still added, for example before
                    // its view is created, so the fade is skipped then.
                    if (getView() != null) {
                        final ProgressBar progress = (ProgressBar) getView()
                                .findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.fade_out_fast);
                        // The animation alone does not change visibility, so the listener sets the
                        // bar to GONE when the fade ends; otherwise it would reappear.
                        animation.setAnimationListener(new ProgressHideListener(
                                progress));
                        progress.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the background thread. Settings are fetched first when the account has none, and
         * that call is made for its effect only. Any exception is logged and null returned, which
         * onPostExecute shows as the empty view.
         */
        private ForumRepository.Result<ForumStatistics> fetchStatistics() {
            ForumRepository.Result<ForumStatistics> retval = null;
            try {
                if (forumModule.settings == null) {
                    appContext.forumRepository.fetchSettings(moduleId);
                }

                retval = appContext.forumRepository.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return retval;
        }
    }

    /**
     * Hides the given progress bar once a fade-out animation ends; the start and repeat callbacks
     * do nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * items must be assigned before init(), because initChildren iterates it to build the rows;
     * each init rebuilds rows from scratch.
     */
    public final class StatisticsCard extends CardWithList {

        List<StatisticEntry> items;
        private List<ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // iconUrl is left unset here, so setupInnerViewElements hides the header icon unless
            // it is assigned before binding.
            StatisticsCard.StatisticsHeader header = new StatisticsCard.StatisticsHeader(
                    getContext());
            header.setTitle(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            rows = new ArrayList<ListObject>();

            // One row per entry, in the same order as items, each with the same list icon.
            for (StatisticEntry item : items) {
                StatisticsCard.StatisticsRow row = new StatisticsCard.StatisticsRow(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public final View setupChildView(ListObject cardRow,
                                              View convertView) {
            // convertView is inflated from the layout returned by getChildLayoutId, so both the
            // dark and the light item layouts must contain these three ids.
            TextView label = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView value = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon);

            StatisticsCard.StatisticsRow row = (StatisticsCard.StatisticsRow) cardRow;
            label.setText(row.label);

            // Values longer than 20 characters are cut to their first 19 plus "...", e.g. a
            // 25-character value shows as 22 characters; clicking the row shows the full value.
            if (row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");
            } else {
                value.setText(row.value);
            }

            icon.setImageResource(row.iconRes);

            // Tint the icon
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Picks the row layout by the same "DARK" test as the fragment layout, keeping rows
            // consistent with the screen.
            if (appContext.settings.theme.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        public final class StatisticsHeader extends CardHeader {

            public String iconUrl;

            public StatisticsHeader(Context context) {
                super(context,
                        R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {

                if (view != null) {
                    // Set Header Icon
                    SimpleDraweeView icon = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // A null or empty URL hides the icon; otherwise Fresco loads it, and any
                        // parse or load setup error is only logged, leaving the icon as it was.
                        if (!TextUtils.isEmpty(iconUrl)) {

                            try {
                                Uri uri = Uri.parse(iconUrl);

                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build());
                                builder.d_3 = false;

                                // Passing the old controller lets Fresco reuse it when the header
                                // view is bound again.
                                icon.setController(builder.setOldController(icon.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }

                        } else {
                            icon.setVisibility(View.GONE);
                        }
                    }

                    // Title
                    TextView title = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle comes from the setTitle call in initCardHeader.
                        title.setText(mTitle);

                        if (appContext.settings.theme.PrimaryBgColor
                                .equals("DARK")) {
                            // Title color follows the same "DARK" theme test, using resource
                            // colors from the application context.
                            title.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(
                                    R.color.theme_light_title));
                        }

                    }
                }
            }
        }

        public final class StatisticsRow extends DefaultListObject {

            public String label;

            public String value;

            public int iconRes;

            public StatisticsRow(Card parentCard) {
                super(parentCard);

                // The cast holds because initChildren builds every row of this card as a
                // StatisticsRow. The toast shows the full value, which the row itself may have
                // truncated.
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public final void onItemClick(ListObject cardRow) {

                        StatisticsCard.StatisticsRow rowData = (StatisticsCard.StatisticsRow) cardRow;
                        Toast.makeText(appContext, rowData.value,
                                Toast.LENGTH_LONG).show();
                    }

                });
            }
        }

    }
}
