/*
 * Base Fragment that subclasses build on. A subclass overrides onCreateView(Bundle) and calls
 * setContentView there; the framework onCreateView returns that view, or the default when none was
 * set. onViewCreated then finds the title-bar views by id, and resetActionbar reapplies the stored
 * title, left/right text and backgrounds each time one is changed, so setters work before or after
 * the view exists. It also reads arguments by key with defaults, and injects @ViewInject fields
 * with views from the host Activity, binding clicks that call a named method by reflection.
 */
package com.dortatec.fmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.callback.ViewInject;
import com.dortatec.callback.mClickCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 
 * Fragment 基类，提供标题栏、参数读取与视图注入等公共功能
 */
public class BaseFragment extends Fragment{
 

	/**
	 * getClass() gives the runtime subclass name, so each subclass gets its own tag.
	 */
	public final String TAG = getClass().getName();
	
	/**
	 * Set at the start of onCreateView and cleared in onDestroyView; setContentView(int) needs
	 * them, so it works only from the onCreateView(Bundle) hook until the view is destroyed.
	 */
	private LayoutInflater inflater; 
	private ViewGroup container;
	private View contentView;
	/**
	 * Application context taken in onCreate; getApplicationContext returns null before then.
	 */
	private Context context;
	
	/**
	 * The fragment whose onAttach ran most recently; nothing here clears it.
	 */
	public static BaseFragment Instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// The hook runs before the return, so a view it passes to setContentView is the one handed
		// to the framework.
		onCreateView(savedInstanceState);
		  
		return  contentView == null ? super.onCreateView(inflater, container, savedInstanceState) :contentView  ;
	}
	
	protected void onCreateView(Bundle savedInstanceState) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, findViewById returns null until a new view is created.
		this.contentView = null;
		this.container = null;
		this.inflater = null;
	}
	
	public Context getApplicationContext() { 
		return context;  
	}  

	
	public void setContentView(int layoutResID) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		setContentView(inflater.inflate(layoutResID, container, false));
	}
	
	public void setContentView(View view) {
		this.contentView = view;
	}
	
	public View getContentView() {
		return this.contentView;
	}
	
	public View findViewById(int id) {
		if (this.contentView != null)
			return this.contentView.findViewById(id);
		return null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager field by reflection; if
			// the field is absent from the Fragment class in use, onDetach throws
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// getActivity is non-null here since onCreate follows onAttach.
		context =getActivity().getApplicationContext();
	}
	
	public static BaseFragment getInstance() {
		return Instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Instance = this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
 
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must contain ids such as v_left and v_title for the title bar; ids it lacks
		// leave their fields null.
		initActionbar(view);
		 
	}
	
	public final void runOnUiThread(Runnable action)
	{
		// The action is dropped silently when the fragment is detached or its Activity is
		// finishing.
		if (getActivity() != null && !getActivity().isFinishing())
		{
			getActivity().runOnUiThread(action);	
		}
	}

	public <T extends View> T find(int resId) {
		return (T)getView().findViewById(resId);
	}
	
	/**
	 * Falls back to defaultValue when there are no arguments or the value for the key is null.
	 * Example: getValue("page", 1) with no "page" key returns 1.
	 */
	public <T> T getValue(String key, T defaultValue) {
		T result = defaultValue;
		Bundle args = getArguments();
		if (args != null) {
			try {
				result = (T)args.get(key);
			} catch (ClassCastException e) {
				// 类型不符时保留默认值
			}
			
			if (result == null)
				result = defaultValue;
		}
		
		return result;
	}
	
	public void onPageStart() {}
	
	public void onPageEnd() {}
	
	public boolean isDestroyed() {
		return getActivity() == null;
	}
	
 
	public <T> T getValue(String key) {
		return getValue(key, null);
	}

	/** 绑定Service */
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return getActivity().bindService(service, conn, flags);
	}

	/** 解除绑定Service */
	public void unbindService(ServiceConnection conn) {
		getActivity().unbindService(conn);
	}

	/** 左上角按钮 */
	private TextView v_left;

	/** 中间标题 */
	private TextView v_title;

	/** 右上角按钮 */
	 
	private TextView v_right;


	/** 中间进度条 */
	private ProgressBar v_progress;
	private LinearLayout ll_balance;
	private TextView v_balance;

	/**
	 * 0 means no title background; resetActionbar applies it only when non-zero.
	 */
	private int titleBg = 0;

	private int rLeft = 0;
	private int rRight = 0;

	private CharSequence sTitle, sLeft = "", sRight  = "", sBalance  = "";

	/**
	 * One listener shared by the title-bar views; it dispatches by id to the overridable
	 * onLeftClick and onRightClick.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.v_left:
					onLeftClick(v);
				break;
				case R.id.v_right:
					onRightClick(v);
				break;
			}
		}
	};
 
	public void setTitle(CharSequence title) {
		sTitle = title;
		resetActionbar();
	}
 
	public void setTitleBackground(int resId) {
		titleBg = resId;
		resetActionbar();
	}
 

	/**
	 * 初始化Actionbar
	 * 
	 * @param view
	 */
	private void initActionbar(View view) {
		v_left =  (TextView) view.findViewById(R.id.v_left);
		v_title =   (TextView) view.findViewById(R.id.v_title);
		v_right =  (TextView) view.findViewById(R.id.v_right);
		v_progress = (ProgressBar) view.findViewById(R.id.v_progress);
		ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
		v_balance = (TextView) view.findViewById(R.id.v_balance);
		 
		if (v_left != null)
			v_left.setOnClickListener(clickListener);
		if (v_right != null)
			v_right.setOnClickListener(clickListener);
		if (ll_balance != null)
			ll_balance.setOnClickListener(clickListener);
 
		resetActionbar();
	}
 
	/**
	 * Every view is null-checked, so values set before initActionbar are kept in fields and
	 * applied once the views are found.
	 */
	protected void resetActionbar() {
		
		if (v_title != null) {
			v_title.setText(sTitle);
		}

		if (v_left != null) {
			v_left.setBackgroundResource(rLeft);
			v_left.setText(sLeft);
		}

		if (v_right != null) {
			v_right.setBackgroundResource(rRight);
			v_right.setText(sRight);
		}

		if (titleBg != 0 && v_title != null)
			v_title.setBackgroundResource(titleBg);// 设置背景图片
		if (v_balance != null) {
			v_balance.setText(sBalance); 
		}
	}

	public static void setMargins(View v, int l, int t, int r, int b) {
		// Margins change only when the layout params support them; requestLayout makes the new
		// margins take effect.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	public void setLeftMargins(int l, int t, int r, int b) {
		setMargins(v_left, l, t, r, b);
	}

	public void setRightMargins(int l, int t, int r, int b) {
		setMargins(v_right, l, t, r, b);
	}

	public void setLeft(int res) {
		rLeft = res;
		resetActionbar();
	}

	public void setRight(CharSequence title) {
		sRight = title;
		resetActionbar();
	}
	
	public void setLeft(CharSequence title) {
		sLeft = title;
		resetActionbar();
	}

	public void setRight(int res) {
		rRight = res;
		resetActionbar();
	}

	public CharSequence getTitle() {
		return sTitle;
	}

	public View getLeft() {
		return v_left;
	}



	public TextView getRight() {
		return v_right;
	}

	/**
	 * These show/hide methods use the title-bar fields directly, so they need the view to have
	 * been created.
	 */
	public void hideTitle() {
		v_title.setVisibility(View.GONE);
	}

	public void showTitle() {
		v_title.setVisibility(View.VISIBLE);
	}

	public void hidePbar() {
		// The progress bar and the right button swap places: one is shown whenever the other is
		// hidden.
		v_progress.setVisibility(View.GONE);
		v_right.setVisibility(View.VISIBLE);
	}

	public void showPbar() {
		v_progress.setVisibility(View.VISIBLE);
		v_right.setVisibility(View.GONE);
	}

	public void showBalance() {
		ll_balance.setVisibility(View.VISIBLE);
	}

	public void hideBalance() {
		v_balance.setVisibility(View.GONE);
	}

	/**
	 * Stores the text for later resetActionbar calls and also writes it straight to the view.
	 */
	public void setBalance(CharSequence balance) {
		this.sBalance = balance;
		showBalance();
		// 设置余额
		v_balance.setText(sBalance);
	}

	public void onLeftClick(View v) {
	}

	public void onRightClick(View v) {
	}

	public void onBalanceClick(View v) {
	}

	/**
	 * 设置分割线
	 * 
	 * @param plv
	 */
	public void setDivider(ListView plv) {
		plv.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.cut_line_gray)));
		// Draws a 1-pixel divider in cut_line_gray.
		plv.setDividerHeight(1);
	}
 
	/** 注册一个点击事件(让一个view有我们传递我的一个Object) */
	public void mClickListener(final View v, final Object o,
 			final mClickCallback callback ) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
 
	            
				// The callback runs only when T.isFastClick reports no fast click, and receives
				// the captured object o.
				if (!com.dortatec.utils.T.isFastClick()) {
					callback.mOnClick(view, o);
				}
			}
		});
	}

	/**
	 * click(name) stores the handler name and returns this for chaining; onClick then calls ctx's
	 * method of that name that takes one View.
	 */
	public  class onBindClick implements View.OnClickListener
	{
		public String methodName;
		public Object ctx;

		public onBindClick( Object ctx){
			this.ctx = ctx;
		}
		public onBindClick click( String  click){
			this.methodName = click;
			
			return this;
		}
		@Override
		public void onClick(View v) {
			InvokeClick(this.ctx , this.methodName ,  v) ;
			
		}
		
		private Object InvokeClick(Object obj, String methodName, Object... params) {
			Object o=null;
			if(obj !=null)
			{
				try {
					 
					// getDeclaredMethod searches only ctx's own class, not its superclasses;
					// setAccessible lets private handlers be called. Any exception is printed and
					// swallowed, and null is returned.
					Method m=obj.getClass().getDeclaredMethod(methodName ,View.class);
					if(m !=null)
					{
						m.setAccessible(true);
						o=m.invoke(obj, params);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("反射调用点击事件,Exception");
				}
			}
			 
			return o;
		}
	}
 
	
	/**
	 * 为带 @ViewInject 标签的属性注入 View，并按 click 绑定点击事件
	 *  
	 * @param ctx
	 */
	public void doViewInject(Context ctx) {
		   // getDeclaredFields covers only the runtime class's own fields, so inherited annotated
		   // fields are skipped. A field with id 0 is skipped entirely, click included.
		   Field[] nFields = ctx.getClass().getDeclaredFields();//获取该类中所声明的全部属性(包括public和private)
	        for (Field field : nFields) {				//遍历所有属性
	        	if (field.isAnnotationPresent(ViewInject.class)) {	//判断该属性前面是否有   @ViewInject 标签
	        		ViewInject v = field.getAnnotation(ViewInject.class);//得到   @ViewInject 标签对象
	                int id = v.id();
					if(id!=0){
						//通过Java反射机制，强制获取并赋值
						try{
							field.setAccessible(true);
							// Views are looked up in the host Activity's window, not in this
							// fragment's content view.
							field.set(ctx, getActivity().findViewById(id));
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						//获取 click 指定的方法名
						String method = v.click();
						System.out.println("传过来的click," + method);
						// An empty click name binds no listener. Binding comes after assignment,
						// so bindClick reads the view just injected.
						if (!method.equalsIgnoreCase("")) {		//当 click 不为空时
							bindClick(ctx, field, method);		//给每一个field 绑定点击事件.click;
						}
					}
				} 
	        	
	        }
	          
	}

	/**
	 * 若 field 的值为 View，则为其绑定点击事件，点击时反射调用 ctx 中名为 method、参数为 View 的方法
	 * @param ctx
	 * @param field
	 * @param method
	 */
	private void bindClick(Object ctx,  Field field, String method) {
		try {
			Object obj = field.get(ctx);
			// If the lookup found no view the field is null, instanceof fails, and no listener is
			// bound.
			if(obj instanceof View){//判断当前获取的变量是否为View的子类
				View v = (View) obj;
				//为控件设置点击事件 
				v.setOnClickListener( new onBindClick(ctx).click(method));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
