/*
 * Splits each brand type's cached dishes into pages of six and serves them to a ViewPager, each
 * page being a two-row, three-column grid of inflated item views that DishListAdapter binds. When
 * an item reports an add, a small copy of its image is loaded into a floating ImageView inside the
 * shared layoutView. That view then flies along a curve to the cart price view and is removed when
 * the animation ends. getItemPosition returns POSITION_NONE, so a data-set change makes the pager
 * rebuild every page.
 */
package com.eldalin.onkioskfsr.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishPage;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.ui.OrderDishActivity;
import com.eldalin.onkioskfsr.ui.bitmapTransform.CropRoundTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DishListPagerAdapter extends PagerAdapter{
	/**
	 * Ordered by type, then by inner page within the type, so a page's list index is the pager
	 * position it is shown at.
	 */
	private List<DishPage> dishPages = new ArrayList<DishPage>();
	private OrderDishActivity activity;
	/**
	 * Holds the temporary flying image views; all animation coordinates are measured relative to
	 * this layout.
	 */
	private final RelativeLayout layoutView;
	private TextView targetView;
	
	public DishListPagerAdapter(OrderDishActivity activity,RelativeLayout mRlDishLayoutView,TextView shoppingCartPriceView) {
		this.activity = activity;
		this.layoutView = mRlDishLayoutView;
		this.targetView = shoppingCartPriceView;
		DishCache dishCache = DishCache.getInstance();
		List<DishBrandType> types = dishCache.getDishBrandTypeCache();
		int index = 0;
		for (DishBrandType type : types) {
			List<DishShop> dishShops = dishCache.getDishShopCache(type);
			// A type with a null or empty dish list contributes no pages.
			if (dishShops != null && dishShops.size() > 0) {
				int all;
				// Page count is a ceiling division, e.g. 14 dishes: 14 / 6 = 2 with a remainder,
				// so 3 pages covering [0,6), [6,12) and [12,14).
				if (dishShops.size() % 6 == 0) {// 每页显示6个数据
					all = dishShops.size() / 6;
				}else {
					all = dishShops.size() / 6 + 1;
				}
				for (int i = 0; i < all; i++) {
					DishPage dishPage = new DishPage();
					dishPage.setDishBrandType(type);
					dishPage.setInnerPage(i);
					// index runs across all types, unlike the inner page number, which restarts at
					// 0 for each type.
					dishPage.setPage(index++);
					int start = i * 6;
					int end = (i+1) * 6;
					if (end > dishShops.size()) {
						end = dishShops.size();
					}
					// subList returns a view over the cached list rather than a copy.
					dishPage.setDishShops(dishShops.subList(start, end));
					dishPages.add(dishPage);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return dishPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = initLayout();
		// Binds this page's dishes onto the fresh grid; the callback routes add events into the
		// fly-to-cart animation.
		DishListAdapter adapter = new DishListAdapter(activity, dishPages.get(position).getDishShops(),view);
		adapter.setAddCallBack(new DishListAdapter.AddCallBack() {
			
			@Override
			public void callBackAnim(final View clickView) {
				if (clickView != null) {
					createAnimationView(clickView);
				}
			}
		});
		container.addView(view);
		// The page view itself is the key object, which is why isViewFromObject can compare by
		// identity.
		return view;
	}
	
	// 将列表划分为两行

	private View initLayout() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		Resources res = activity.getResources();
		layout.setPadding((int) res.getDimension(R.dimen.px90), (int) res.getDimension(R.dimen.px8),
				(int) res.getDimension(R.dimen.px90), (int) res.getDimension(R.dimen.px16));
		// Two rows of three slots give six cells, matching the six dishes per page used in the
		// constructor.
		for (int i = 0; i < 2; i++) {
			LinearLayout childLayout = new LinearLayout(activity);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			// A zero height with weight 1 splits the page height equally between the rows; only
			// the second row gets a top margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			params.weight = 1;
			if (i != 0) {
				params.setMargins(0, (int) res.getDimension(R.dimen.px16), 0, 0);
			}
			for (int j = 0; j < 3; j++) {
				View itemView = View.inflate(activity, R.layout.item_dish, null);
				// A zero width with weight 1 makes the three cells equal, with a left gap before
				// every cell but the first.
				LinearLayout.LayoutParams gvparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				gvparams.weight = 1;
				if (j != 0) {
					gvparams.setMargins((int) res.getDimension(R.dimen.px20), 0, 0, 0);
				}
				childLayout.addView(itemView, gvparams);
			}
			layout.addView(childLayout, params);
		}
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * Jumps without animation to the first page of the given type, matched by uuid; if no page
	 * matches, nothing changes.
	 */
	public void setCurrentItem(DishBrandType type) {
		for (int i = 0; i < dishPages.size(); i++) {
			if (dishPages.get(i).getDishBrandType().getUuid().equals(type.getUuid())) {
				activity.getViewPager().setCurrentItem(i,false);
				return;
			}
		}
	}
	
	/**
	 * Returns null for positions past the end of the page list.
	 */
	public DishBrandType getCurrentType(int position) {
		if (position >= dishPages.size()) {
			return null;
		}
		return dishPages.get(position).getDishBrandType();
	}
	
		private void createAnimationView(final View clickedView) {
			final ImageView goods = new ImageView(activity);
			// Both outcomes start the animation, so the image still flies when loading fails,
			// showing whatever the error drawable left.
			Callback callBack = new Callback() {
				
				@Override
				public void onSuccess() {
					startAddShoppingCartAnimation(clickedView, goods);
				}
				
				@Override
				public void onError() {
					startAddShoppingCartAnimation(clickedView, goods);
				}
			};
			// The clicked view's tag is read as the image URL; an empty or null tag falls back to
			// the default cover.
			String imgUrl = (String) clickedView.getTag();
			if (!TextUtils.isEmpty(imgUrl)) {
				Picasso.with(activity).load(imgUrl).fit().error(R.drawable.def_cover).transform(new CropRoundTransformation()).into(goods, callBack);
			} else {
				Picasso.with(activity).load(R.drawable.def_cover).fit().transform(new CropRoundTransformation()).memoryPolicy(MemoryPolicy.NO_STORE).into(goods, callBack);
			}
			// The flying view is a third of the clicked item's size; it is added at the layout
			// origin and placed only by translation.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(clickedView.getWidth()/3, clickedView.getHeight()/3);
			layoutView.addView(goods, params);
		}
		
		
		/**
		 * 开始执行动画
		 */
		public void startAddShoppingCartAnimation(final View clickedView, final View animationView) {
			//获取父布局的位置
			int[] parent = new int[2];
			layoutView.getLocationInWindow(parent);
			
			//创建开始view位置
			int[] start_location = new int[2];
			clickedView.getLocationInWindow(start_location);
			
			//创建目的位置
			int[] end_location = new int[2];
			targetView.getLocationInWindow(end_location);
			
			// Window positions minus the parent's give layout-relative points, e.g. item at x 400
			// with width 300 and parent at x 100: 400 - 100 + 150 = 450.
			float startX = start_location[0] - parent[0] + clickedView.getWidth() / 2;
			float startY = start_location[1] - parent[1] + clickedView.getHeight() / 2;
			float toX = end_location[0] - parent[0] + targetView.getWidth() / 5;
			float toY = end_location[1] - parent[1];

			Path path = new Path();
			path.moveTo(startX, startY);
			// The control point sits at the midpoint x but the start y, so the path leaves level
			// and then bends toward the target.
			path.quadTo((startX + toX) / 2, startY, toX, toY);
			final PathMeasure mPathMeasure = new PathMeasure(path, false);

			// Animates distance along the path, from 0 to its length; getPosTan turns each
			// distance into a point, and AccelerateInterpolator makes the flight speed up.
			ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
			mValueAnimator.setDuration(700);
			// 加速插值器
			mValueAnimator.setInterpolator(new AccelerateInterpolator());
			// 当前点坐标
			final float[] mCurrentPosition = new float[2];

			mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					// 获取当前点坐标封装到mCurrentPosition
					mPathMeasure.getPosTan(value, mCurrentPosition, null);
					// 平移view
					animationView.setTranslationX(mCurrentPosition[0]);
					animationView.setTranslationY(mCurrentPosition[1]);
				}
			});
			// 开始执行属性动画
			mValueAnimator.start();
			mValueAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Removing the view at the end keeps the finished flying images from piling up
					// in layoutView.
					layoutView.removeView(animationView);
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
		}

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be destroyed and recreated on notifyDataSetChanged rather than
        // reused.
        return POSITION_NONE;
    }
}
