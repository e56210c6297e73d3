/*
 * Shows a forum account screen as two cards, one for the account and one for the forum, and wires
 * the action-bar search and refresh items. onActivityCreated loads the module's ForumAccount from
 * the repository, hides both cards and starts LoadAccountTask. On a background thread that task
 * fetches settings and, when there is no user, signs in with stored credentials and fetches the
 * user. Its onPostExecute builds fresh AccountCard and ForumInfoCard objects from the shared
 * account field, shows them, rebuilds the options menu and fades out the progress bar. Refresh, a
 * result code of 111 and sign-out (through ClearSessionTask) all rerun that same task, so a change
 * to the account reaches the screen only through a reload.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumRepository;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.development.explotic.phoenix.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener: onCreateOptionsMenu registers this fragment for
 * query-submit and close events.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	
	/**
	 * Read from the arguments in onActivityCreated and passed to every repository call and to
	 * every launched activity as ARG_MODULE_ID.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
    /**
     * Holds the latest LoadAccountTask; the Refresh handler checks its status so a second load is
     * not started while one runs.
     */
    private LoadAccountTask loadTask;
    /**
     * Shared by the background task, the card builders and the click handlers; cards read it only
     * when they are built, so they show a change only after the next reload.
     */
    private ForumAccount account;
    private CardViewNative accountCard, forumCard;
    
	private SearchView searchView;
	protected MenuItem searchItem = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The application context is kept because it carries the repository, the session manager
		// and the theme settings used throughout, and it is also used to start activities.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dark layout is chosen only when PrimaryBgColor is exactly "DARK"; any other value
		// gives the light layout.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		
		// The account must be loaded before the task starts, because loadAccount reads
		// account.settings and account.user.
		account = appContext.forumRepository.loadAccount(moduleId);
		
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);  
		// Both cards stay hidden until the first LoadAccountTask completes and fills them.
		accountCard.setVisibility(View.GONE);
		
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);  
		forumCard.setVisibility(View.GONE);
		
	    loadTask = new LoadAccountTask();
	    loadTask.execute();
	}

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {    	
            MenuItem mRefreshButton = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when the account can search or is signed in, and only while the
            // host is MainActivity; for example, a guest whose canSearch is false sees no search
            // item. This runs again after each load, because onPostExecute invalidates the menu.
            if ((account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity ) {
	            searchItem.setVisible(true);
		        searchView = (SearchView) searchItem.getActionView();
	            // The inner try keeps a SearchView setup failure from skipping the icon choice
	            // below.
	            try{
	                searchView.setIconifiedByDefault(true);
	                searchView.setQueryHint(getString(R.string.search_hint));
	                SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	                if (searchManager != null) {
	                    // The searchable configuration comes from the host activity's component,
	                    // so the view follows that activity's search setup.
	                    SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
	                    searchView.setSearchableInfo(info);
	                }
	                searchView.setOnQueryTextListener(this);
	                searchView.setOnCloseListener(this);
	            }catch (Exception ex){
	            	ErrorLogger.log(ex);
	            }
	            // Color.parseColor throws on a malformed ActionBarBgColor; the outer catch logs it
	            // and the icons stay as inflated. The icons turn white only when getContrastColor
	            // returns exactly Color.WHITE, otherwise black.
	            if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE)	{
	            	mRefreshButton.setIcon(R.drawable.ic_refresh_white_24dp);
	                searchItem.setIcon(R.drawable.ic_search_white_24dp);
	            }
	            else {
	            	mRefreshButton.setIcon(R.drawable.ic_refresh_black_24dp);
	                searchItem.setIcon(R.drawable.ic_search_black_24dp);
	            }
            }
            else
            	searchItem.setVisible(false);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
	
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case R.id.menu_refresh:
    			// A second tap while a load is running finds the status not FINISHED and starts
    			// nothing.
    			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				    loadTask = new LoadAccountTask();
				    loadTask.execute();
    			}
	            break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    @Override 
    public final void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result carrying code 111 reloads, whatever the request code; this path starts a task
    	// without checking the status of the current one.
    	if (resultCode == 111) {
		    loadTask = new LoadAccountTask();
		    loadTask.execute();
    	}
    }
    
    /**
     * Ends the server session on a background thread, then reloads the cards.
     */
    private final class ClearSessionTask extends BackgroundTask {

    	private boolean sessionCleared;
    	
		@Override
		protected final Object doInBackground() {
			// The repository's cookies and token are nulled after clearSession, whatever it
			// returns.
			sessionCleared = appContext.forumRepository.clearSession(moduleId);
			ForumRepository repository = appContext.forumRepository;
			repository.sessionCookies = null;
			repository.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
    		try {
    			// Skips the reload when the fragment has left its activity while the session was
    			// being cleared.
    			if (!isAdded())
        			return;
    			// The cards are rebuilt, signed out, the way Refresh reloads them.
    			loadTask = new LoadAccountTask();
    			loadTask.execute();
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            	return;
            }
    	}

		@Override
		protected final void onPreExecute() {}

		@Override
		protected final void onCancelled() {}
	}

	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is logged and the load still
				// goes ahead.
				ProgressBar loading = (ProgressBar) getView().findViewById(R.id.progress);
				loading.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}

		@Override
		protected final Object doInBackground() {
			// Returns true on success and false after logging any exception; onPostExecute builds
			// the cards in both cases from whatever account now holds.
			return loadAccount();
		}
		
		private Boolean loadAccount() {
			
        	try{
	         	// Settings are fetched only while account.settings is null.
	         	if (account.settings == null)
	     	   		appContext.forumRepository.fetchSettings(moduleId);
	         	// login session if needed
	        	if (account.user == null) {
	        		// Sign-in happens only when the repository reports no session, using the
	        		// credentials kept by sessionManager; sign-out sets both of them to null
	        		// before its reload.
	        		if (!appContext.forumRepository.hasSession()) {
	        			String username = appContext.sessionManager.getUsername(account);
	        			String password = appContext.sessionManager.getPassword(account);
			        	appContext.forumRepository.signIn(username, password);
	        		}
	        		// fetchUser runs whenever account.user is null, after signing in if needed; an
	        		// exception in any of these calls makes loadAccount return false.
	        		appContext.forumRepository.fetchUser(moduleId);
	        	}
	        	return true;
        	}catch(Exception ex){
        		ErrorLogger.log(ex);
        		return false;
        	}
		}

		@Override
    	protected final void onPostExecute(Object result) {
	       	
			// The fragment may have been detached while the task ran; the cards call getString,
			// which throws when the fragment is not attached.
			if (!isAdded())
    			return;
       		AccountCard accountInfo = new AccountCard(appContext);
       		accountInfo.init();
         	// The card view gets setCard on its first use and replaceCard afterwards, so each
         	// reload swaps in the newly built card.
         	if (accountCard.getCard() == null)
         		accountCard.setCard(accountInfo);
         	else
         		accountCard.replaceCard(accountInfo);
         	accountCard.setVisibility(View.VISIBLE);
         	
         	ForumInfoCard forumInfo = new ForumInfoCard(appContext);
         	forumInfo.init();
         	if (forumCard.getCard() == null)
         		forumCard.setCard(forumInfo);
         	else
         		forumCard.replaceCard(forumInfo);
         	forumCard.setVisibility(View.VISIBLE);	
         	// The menu's search depends on the loaded account, so the menu is rebuilt as well.
         	getActivity().invalidateOptionsMenu();

    		try {
				// The animation alone does not change the bar's visibility, so
				// ProgressHideListener sets it to GONE when the fade ends.
				if (getView() != null) {
					ProgressBar loading = (ProgressBar) getView().findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new ProgressHideListener(loading));
					loading.startAnimation(animation);
				}
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
    	}

		@Override
		protected final void onCancelled() {}
    }
    
	/**
	 * Hides the given progress bar once its fade-out animation ends; the other two callbacks do
	 * nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation anim) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation anim) {
		}

		@Override
		public final void onAnimationStart(Animation anim) {
		}
	}
	
    /**
     * Card listing the actions available to the current account; a new instance is built on every
     * load.
     */
    public final class AccountCard extends CardWithList {
    	private List<CardWithList.ListObject> items;
    	
        /**
         * Header with an avatar and a title; initCardHeader sets imageUrl before the header is
         * shown.
         */
        public final class AccountHeaderCard extends CardHeader {
        	
         	public String imageUrl;
        	
           public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        try {
	  		            	// An empty or null imageUrl falls back to a bundled avatar that
	  		            	// matches the theme; otherwise the URL is loaded. Each path passes the
	  		            	// view's current controller to the builder so it can be reused.
	  		            	if (TextUtils.isEmpty(imageUrl)) {
		  		            	if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
		        		            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
		        		            		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
		        		            builder.d_3 = false;
		        		            imageView.setController(builder.setOldController(imageView.getController()).build());
	  		            	} else {
		        		            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
		        		            		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
		        		            builder.d_3 = false;
		        		            imageView.setController(builder.setOldController(imageView.getController()).build());
	  		            		}
	  		            	} else { 		            		
		        	            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
		        	            		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
		        	            builder.d_3 = false;
		        	            imageView.setController(builder.setOldController(imageView.getController()).build());
	  		            	}
            		    } catch (Exception ex) {
            		    	ErrorLogger.log(ex);
            		    }
                    }

                    //Set the header TextView
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                    	titleView.setText(mTitle);
    		            // The title colour uses the same exact "DARK" test as the layouts.
    		            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
    		            	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
    		            else	
    		            	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * List row whose action string selects what a tap does; title, value and iconRes are bound
         * in setupChildView.
         */
        public final class AccountItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String value;
            public String title;
            public String action;

            public AccountItem(Card parentCard) {
            	super(parentCard);
                // Every row installs a listener that casts the tapped object back to AccountItem,
                // so only AccountItem rows may be added to this card.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardListItem) {
						AccountItem item = (AccountItem) cardListItem;

						// Rows are dispatched by their action string; these must match the values
						// assigned in initChildren(). Profile opens only while signed in, because it reads
						// account.user.
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);						
						} else if (item.action.equals("PROFILE")) {
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity with
							// request codes 3 and 7; a reload follows only when a result with code
							// 111 reaches onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int whichButton) {
									// The user and the stored credentials are cleared before
									// ClearSessionTask starts, so the reload it triggers sees no
									// user; the menu is refreshed at once only when the host is
									// MainActivity.
									account.user = null;
									// clear logon info
									appContext.sessionManager.setUsername(account, null);
									appContext.sessionManager.setPassword(account, null);
									new ClearSessionTask().execute();
									if (getActivity() instanceof MainActivity)
										((MainActivity)getActivity()).refreshMenu();
								} }).setNegativeButton(getString(R.string.no), null).show();
						}
					}
                });
            }
        }
           
           
        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
        	AccountHeaderCard header = new AccountHeaderCard(getContext());
        	// The username becomes the title only when the account is signed in and the name is
        	// non-empty; otherwise the generic Account title is used and imageUrl stays empty,
        	// which gives the default avatar.
        	if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {    
	        	header.setTitle(account.user.userName);
	        	header.imageUrl = account.user.avatarUrl;
        	} else
	        	header.setTitle(getString(R.string.account));
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
        	// Rows follow a fixed order. A guest gets Sign in, plus Sign up when
        	// settings.signUpEnabled is "1"; a signed-in user gets Messages and Conversations when
        	// allowed, then Profile and Sign out. For example, a signed-in user with messages but
        	// no conversations sees Messages, Profile, Sign out.
        	items = new ArrayList<>();
            if (!account.isSignedIn()) {
	        	AccountItem item = new AccountItem(this);
	            item.title = getString(R.string.sign_in);
	            item.action = "SIGNIN";
	            item.iconRes = R.drawable.ic_person_grey600_18dp;
	            items.add(item);    
	        }
            
        	// While settings is null the Sign up row is left out, even if the forum allows
        	// sign-up.
        	if (!account.isSignedIn() && account.settings != null && account.settings.signUpEnabled != null
        			&& account.settings.signUpEnabled.equals("1")) {
	        	AccountItem item3 = new AccountItem(this);
	        	item3.title = getString(R.string.sign_up);
	        	item3.action = "SIGNUP";
	        	item3.iconRes = R.drawable.ic_person_grey600_18dp;
	            items.add(item3);    	
        	}
            
	        if (account.isSignedIn() && account.canUseMessages()) {
	        	AccountItem item1 = new AccountItem(this);
	        	item1.title = getString(R.string.messages);
	        	item1.action = "MESSAGE";
	        	item1.iconRes = R.drawable.ic_message_grey600_18dp;
	            items.add(item1);    	
	        }
	        
	        if (account.isSignedIn() && account.canUseConversations()) {
	        	AccountItem item2 = new AccountItem(this);
	        	item2.title = getString(R.string.conversations);
	        	item2.action = "CONVERSATION";
	        	item2.iconRes = R.drawable.ic_message_grey600_18dp;
	            items.add(item2);
	        }
	        
	        if (account.isSignedIn()) {
	        	AccountItem item4 = new AccountItem(this);
	        	item4.title = getString(R.string.profile);
	        	item4.action = "PROFILE";
	        	item4.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	            items.add(item4);    	
	        }
            
		    if (account.isSignedIn()) {
		        AccountItem item5 = new AccountItem(this);
		        item5.title = getString(R.string.sign_out);
		        item5.action = "SIGNOUT";
		        item5.iconRes = R.drawable.ic_person_grey600_18dp;
		        items.add(item5);
		    }
 		
            return items;
        }
        
	    @Override
	    public final View setupChildView(CardWithList.ListObject param, View view) {
	        TextView itemLabel = (TextView)view.findViewById(R.id.row_label);
	        TextView itemValue = (TextView)view.findViewById(R.id.row_value);
	        ImageView itemicon = (ImageView)view.findViewById(R.id.icon);

	        AccountItem item = (AccountItem) param;
	        itemLabel.setText(item.title);
	        itemValue.setText(item.value);
	        itemicon.setImageResource(item.iconRes);
	        // Every icon gets the same fixed tint, whatever the theme.
	        itemicon.setColorFilter(Color.argb(200, 60, 178, 239));
	        return view;
	    }
	    
        /**
         * The row layout follows the same "DARK" test as the fragment's layout.
         */
        @Override
        public final int getChildLayoutId() {
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
            	return R.layout.forum_account_cardwithlist_item_dark;
            else	
            	return R.layout.forum_account_cardwithlist_item_light;
        }
    }
	
	
    /**
     * Card with forum-wide entries: a members list when permitted, and always statistics.
     */
    public final class ForumInfoCard extends CardWithList {
    	private List<CardWithList.ListObject> items;
    	
        public final class ForumHeaderCard extends CardHeader {
        	
         	public String imageUrl;
        	
           public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }
    	
           @Override
           public final void setupInnerViewElements(View view) {
               if (view != null) {
                   SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                   if (imageView != null) {
                       try {
                       		// With no imageUrl the icon view is hidden rather than given a default
                       		// image.
                       		if (TextUtils.isEmpty(imageUrl)) {
                           		imageView.setVisibility(View.GONE);
                      		} else { 		            		
                	            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                	            		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                	            builder.d_3 = false;
                	            imageView.setController(builder.setOldController(imageView.getController()).build());
                      		}
           		    } catch (Exception ex) {
           		    	ErrorLogger.log(ex);
           		    }
                   }

                   //Set the header TextView
                   TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                   if (titleView != null) {
                	   titleView.setText(mTitle);
    		            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
    		            	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
    		            else	
    		            	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                   }
               }
           }
       }

        /**
         * Row of the forum card; a tap on STATISTICS or PEOPLE opens the matching screen, and any
         * other action does nothing.
         */
        public final class ForumInfoItem extends CardWithList.DefaultListObject {
            public int iconRes;
            public String value;
            public String title;
            public String action;

            public ForumInfoItem(Card parentCard) {
            	super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardListItem) {
						ForumInfoItem item = (ForumInfoItem) cardListItem;
						
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);	
						}							
					}
                });
            }
        }
    	
        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
        	ForumHeaderCard header = new ForumHeaderCard(getContext());
        	// The title is always the generic Forum string and no imageUrl is assigned here, so
        	// the header icon is hidden.
        	header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
        	items = new ArrayList<>();
        	// members list: shown to signed-in users, or to guests when the forum allows it
        	if (account.settings != null && !account.isRestricted()
        			&& ((account.settings.guestCanViewMembers != null && account.settings.guestCanViewMembers.equals("1"))
        					|| account.isSignedIn())) {
	  	       	// For example, a guest on a forum whose guestCanViewMembers is "0" gets only
	  	       	// Statistics, and a restricted account never gets People.
	  	       	ForumInfoItem item5 = new ForumInfoItem(this);
	  	        item5.title = getString(R.string.people);
	  	        item5.action = "PEOPLE";
	  	        item5.iconRes = R.drawable.ic_group_grey600_48dp;
	  	        items.add(item5);
    		}
	  	    	
	        // Statistics is added unconditionally, so this card always has at least one row.
	        ForumInfoItem item6 = new ForumInfoItem(this);
	        item6.title = getString(R.string.statistics);
	        item6.action = "STATISTICS";
	        item6.iconRes = R.drawable.ic_view_list_grey600_18dp;
	        items.add(item6);
 		
            return items;
        }
        
	    @Override
	    public final View setupChildView(CardWithList.ListObject param, View view) {
	        TextView itemLabel = (TextView)view.findViewById(R.id.row_label);
	        TextView itemValue = (TextView)view.findViewById(R.id.row_value);
	        ImageView itemicon = (ImageView)view.findViewById(R.id.icon);

	        ForumInfoItem item = (ForumInfoItem) param;
	        itemLabel.setText(item.title);
	        itemValue.setText(item.value);
	        itemicon.setImageResource(item.iconRes);
	        itemicon.setColorFilter(Color.argb(200, 60, 178, 239));
	        return view;
	    }
        
        @Override
        public final int getChildLayoutId() {
            if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
            	return R.layout.forum_account_cardwithlist_item_dark;
            else	
            	return R.layout.forum_account_cardwithlist_item_light;
        }
    }
	
	@Override
	public final boolean onQueryTextChange(String newText) {
		//do nothing
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
        // Submitting opens the forum search screen for this module with the raw query. Returning
        // true stops the SearchView from sending its own search intent, and collapsing the item
        // closes the expanded field.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent); 
        
        searchItem.collapseActionView();

		return true;
	}

	@Override
	public final boolean onClose() {
		//do nothing
		return false;
	}
	
}
