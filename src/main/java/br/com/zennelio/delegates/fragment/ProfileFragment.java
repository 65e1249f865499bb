/*
 * Profile screen showing the user's name, points, photo and two tabs, one for badges and one for
 * point-of-sale history, with an options menu that depends on login state. onActivityCreated first
 * fills every section from the User singleton and the local DAOs. For a logged user it then
 * fetches history from the server and rebuilds points, badges and history on success. A new photo
 * goes from a chooser dialog to the camera or the gallery, then to a crop activity, and is finally
 * stored as PNG bytes in the User and shown rounded. mFileTemp carries the image path across those
 * activity results.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.EditProfileActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.activity.ShowTermsActivity;
import br.com.zennelio.delegates.adapter.ProfileBadgesGridAdapter;
import br.com.zennelio.delegates.adapter.ProfileHistoryListAdapter;
import br.com.zennelio.delegates.dao.BadgeDao;
import br.com.zennelio.delegates.dao.PosDao;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.helper.CameraHelper;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserHistoryManager;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.Badge;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.Constants;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.FileUtil;
import br.com.zennelio.delegates.util.GUIUtils;
import br.fenronia.heineken.delegates.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends Fragment {

	
	/**
	 * The same file name is reused for every capture, whether it comes from the camera or the
	 * gallery.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * Root from onCreateView; every prepare method finds its child views through it, so none of
	 * them may run before onCreateView.
	 */
	private View view;
	private User mUser;
	
	private ImageView ivAddPhoto;
	
	/**
	 * Cached in onActivityCreated and used by the dialog and result callbacks to start activities
	 * and show errors.
	 */
	private Activity mActivity;

	/**
	 * Each tab header is paired with a content layout, and the click listeners in setTabContent
	 * keep exactly one pair selected and visible.
	 */
	private LinearLayout llTabBadge;
	private LinearLayout llBadgeContent;
	private LinearLayout llTabHistory;
	private LinearLayout llHistoryContent;
	
	/**
	 * Null until the user first picks a photo option or a gallery result arrives.
	 */
	private File mFileTemp;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.profile, container, false);
		return view;
		
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		mUser = User.getInstance();
		
		// Local data is drawn first so the screen is complete before the network call returns.
		preparePoints();
		setTabContent();
		prepareBadgesGrid();
		prepareHistory();
		
		if(mUser.isLogged()){
			//Get user history
			UserHistoryManager.getHistory(mActivity, new ManagerCallBack() {
				
				@Override
				public void onSuccess(final Object managerResult, final boolean updated) {
					// The result object is ignored and the sections are rebuilt from the DAOs and
					// the User.
					preparePoints();
					prepareBadgesGrid();
					prepareHistory();
				}
				
				@Override
				public void onError(final ManagerError managerError) {
					ErrorAlertUtils.showError(mActivity, managerError);
				}
			});
		}
		preparePhoto();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Without this flag the framework never calls onCreateOptionsMenu for this fragment.
	    setHasOptionsMenu(true);
	    // The temp file outlives a recreation while the camera is open.
	    if (savedInstanceState != null) {
	    	mFileTemp = (File) savedInstanceState.getSerializable("file_temp");
	    }
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file_temp", mFileTemp);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mUser.isLogged()) {
			// Re-reading the name on every resume picks up changes made while another activity,
			// such as the edit screen, was in front.
			prepareUserData();
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// The menu resource is picked from the login state when the menu is created.
		if (mUser.isLogged()) {
			inflater.inflate(R.menu.profile, menu);

		} else {
			inflater.inflate(R.menu.profile_register, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean answer;
		
		switch (item.getItemId()) {
			case R.id.menu_edit: {
				
				Intent intent = new Intent(mActivity, EditProfileActivity.class);
				startActivity(intent);
				
				answer = true;
				break;
			}
			
			case R.id.menu_terms: {
				
				Intent intent = new Intent(mActivity, ShowTermsActivity.class);
				startActivity(intent);
				
				answer = true;
				break;
			}
			
			case R.id.menu_logout: {
				logout();
				answer = true;
				break;
			}
			
			case R.id.menu_register: {
				register();
				answer = true;
				break;
			}
			
			default: {
				// Unhandled items fall through to the base implementation.
				answer = super.onOptionsItemSelected(item);
			}
		}

		return answer;
	}

	private void logout() {
		// The positive button confirms; the negative button has a null listener and only dismisses
		// the dialog.
		GUIUtils.showAlertDialog(mActivity, R.string.profile_logout_title, R.string.profile_logout_desc, R.string.profile_logout_title,
									new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				//Show promo
				Intent intent = new Intent(mActivity, PromoActivity.class);
				// The promo screen is started and this activity finished before UserManager.logout
				// runs.
				intent.putExtra(PromoActivity.IE_SKIP, true);
				mActivity.startActivity(intent);
				mActivity.finish();
				
				//Logout
				UserManager.logout(mActivity);
			}
		}, R.string.alert_negative_button, null);
	}

	/**
	 * Same navigation as a confirmed logout, but without logging out, so guests reach the promo
	 * screen to sign up.
	 */
	private void register() {
		//Show promo
		Intent intent = new Intent(mActivity, PromoActivity.class);
		intent.putExtra(PromoActivity.IE_SKIP, true);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
	
	private void prepareUserData(){
		//UserName
		TextView tvName = (TextView)  view.findViewById(R.id.tv_name);
		// Uppercased with the default locale; getName must not return null here.
		tvName.setText(mUser.getName().toUpperCase(Locale.getDefault()));
	}
	
	private void preparePhoto(){
				
		ivAddPhoto = (ImageView) view.findViewById(R.id.iv_add_photo);
		// Null photo bytes mean no photo, so the image view keeps the drawable from the layout.
		if(mUser.getPhoto() != null){
			putUserPhotoProfile(getUserPhoto());
		}
		
		ivAddPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				// Login is checked again at click time through the singleton, not through the
				// cached mUser.
				if(User.getInstance().isLogged()){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle(R.string.label_choose_photo); 
					builder.setItems(R.array.photo_choose_options, new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int which) {
					    	// Option 0 takes a picture with the camera into a fresh temp file.
					    	// Option 1 opens the gallery. Both request codes are routed in
					    	// onActivityResult.
					    	if(which == 0){
					    		
								// mFileTemp is kept as a field, and in the saved state, because the
								// crop step and the result handling read this same path later.
								mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, mActivity, true);
								Intent i = CameraHelper.getTakePictureIntent(mFileTemp);
								startActivityForResult(i, Constants.REQUEST_CAMERA);
					    		
					    	} else if(which == 1){
					    		Intent i = CameraHelper.getShowImageGalleryIntent();
				        		startActivityForResult(i, CameraHelper.REQUEST_IMAGE_GALLERY);
					    	}
					    }
					 });
					builder.show();
				} else {
					register();
				}
		   }
		});
	}
	
	/**
	 * Precondition: the user has photo bytes, as preparePhoto checks. The bytes are decoded and
	 * scaled to the profile picture height and width dimensions.
	 */
	public Bitmap getUserPhoto(){
		byte[] byteArray = mUser.getPhoto();
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);

		return CameraHelper.getResizedBitmap(BitmapFactory.decodeStream(bais),
							getResources().getDimension(R.dimen.profile_picture_height),
							getResources().getDimension(R.dimen.profile_picture_width));
	}
	
	public void saveUserPhoto(final Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		mUser.setPhoto(stream.toByteArray());
	
    	// Persists the user with the new photo bytes, which are read back by getUserPhoto on the
    	// next visit.
    	UserDao.getInstance().update(mUser);
	}
	
	private void preparePoints(){
		TextView tvPoints = (TextView)  view.findViewById(R.id.tv_points);
		
		if(mUser.isLogged()){
			// Digits are grouped in the default locale and commas turned into dots; for example
			// 12345 becomes "12,345" in an en-US locale and ends as "12.345".
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
			tvPoints.setText(nf.format(mUser.getPoints()).replace(",", "."));
		} else {
			tvPoints.setText("0");
		}
	}
	
	private void setTabContent(){
		//Badges
		llTabBadge = (LinearLayout) view.findViewById(R.id.ll_tab_badges);
		llBadgeContent = (LinearLayout) view.findViewById(R.id.ll_badges_content);
		
		//History
		llTabHistory = (LinearLayout) view.findViewById(R.id.ll_tab_history);
		llHistoryContent = (LinearLayout) view.findViewById(R.id.ll_history_content);
		
		//Badges title
		TextView tvTitleBadge = (TextView) llTabBadge.findViewById(R.id.tv_tab_title);
		tvTitleBadge.setText(getString(R.string.profile_badges));
		// The badges tab starts selected and the history tab unselected; the initial visibility of
		// each content comes from the layout.
		llTabBadge.setSelected(true);
		llTabBadge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				llTabBadge.setSelected(true);
				llBadgeContent.setVisibility(View.VISIBLE);
				
				llTabHistory.setSelected(false);
				llHistoryContent.setVisibility(View.GONE);				
			}
		});
		
		//History title
		TextView tvTitleHistory = (TextView) llTabHistory.findViewById(R.id.tv_tab_title);
		tvTitleHistory.setText(getString(R.string.profile_history));
		llTabHistory.setSelected(false);
		llTabHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				llTabHistory.setSelected(true);
				llHistoryContent.setVisibility(View.VISIBLE);
				
				llTabBadge.setSelected(false);
				llBadgeContent.setVisibility(View.GONE);				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Cancelled or failed results are ignored and mFileTemp is left as it was.
		if (resultCode == Activity.RESULT_OK) {

			switch(requestCode){
			
			// The picked gallery content is copied into the temp file. There is no break, so this
			// case falls into the camera case and goes to the crop step like a camera photo.
			case CameraHelper.REQUEST_IMAGE_GALLERY:
				mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, mActivity, true);
				FileUtil.fillFileWithUriContent(mFileTemp, intent.getData(), mActivity);
				
			case Constants.REQUEST_CAMERA:

				// The crop activity is given the temp file path, the crop height dimension and the
				// picture height dimension.
				Intent i = CameraHelper.getCropImageIntent(mFileTemp.getPath(), getResources().getDimension(R.dimen.profile_crop_picture_height),
																		getResources().getDimension(R.dimen.profile_picture_height),
																		mActivity);
				// The crop result is handled below.
				startActivityForResult(i, CameraHelper.REQUEST_CROP_IMAGE);
				break;
				
			case CameraHelper.REQUEST_CROP_IMAGE:
				// The crop activity may return its output path in this extra; if not, the cropped
				// image is read from the temp file itself.
				String path = intent.getStringExtra("image-path");

				if (path == null) {
					path = mFileTemp.getPath();
				}

				Bitmap bitmap = BitmapFactory.decodeFile(path);
				saveUserPhoto(bitmap);
				putUserPhotoProfile(bitmap);
				// The temp file is deleted only after the bitmap is decoded and its bytes stored
				// in the User.
				FileUtil.deleteTempFile(mFileTemp.getName(), mActivity, false);
				
				break;
			}
		}
	}
	
	private void putUserPhotoProfile(final Bitmap bitmap){
		// The photo is rounded by compositing it with a mask drawable.
		Drawable drawable = GUIUtils.createRoundedImage(getResources(), bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.mask_foto_perfil));
		ivAddPhoto.setImageDrawable(drawable);
	}
	
	private void prepareBadgesGrid(){
		
	    List<Badge> badges =  BadgeDao.getInstance().getAll();
	    
	    GridView gvBadges = (GridView) view.findViewById(R.id.gv_badges);
	    LinearLayout llEmptyBadges = (LinearLayout) view.findViewById(R.id.ll_empty_badges);
	    
	    // The grid is shown only for a logged user with at least one badge; otherwise the
	    // empty-state layout is shown.
	    if(mUser.isLogged() && badges != null && !badges.isEmpty()){
	    	
	    	gvBadges.setVisibility(View.VISIBLE);
	    	llEmptyBadges.setVisibility(View.GONE);
	    	gvBadges.setAdapter(new ProfileBadgesGridAdapter(mActivity, mActivity.getLayoutInflater(), badges));
	    	
	    } else {
	    	gvBadges.setVisibility(View.GONE);
		    llEmptyBadges.setVisibility(View.VISIBLE);
	    }
	}
	
	private void prepareHistory(){
		
		LinearLayout llEmptyHistory = (LinearLayout) view.findViewById(R.id.ll_empty_history);
		LinearLayout llHistory = (LinearLayout) view.findViewById(R.id.ll_history);
		List<Pos> posList =  PosDao.getInstance().getAll();
		
	    // Same rule as the badge grid: history needs a logged user and a non-empty POS list.
	    if(mUser.isLogged() && posList != null && !posList.isEmpty()){

	    	llHistory.setVisibility(View.VISIBLE);
	    	llEmptyHistory.setVisibility(View.GONE);
	    	
		    ListView lvHistory = (ListView) view.findViewById(R.id.lv_history);
		    lvHistory.setAdapter(new ProfileHistoryListAdapter(mActivity, mActivity.getLayoutInflater(), posList));
		    
	    } else {
	    	llHistory.setVisibility(View.GONE);
	    	llEmptyHistory.setVisibility(View.VISIBLE);
	    }
	}
}
