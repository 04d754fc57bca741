/*
 * Connects download records (DownloadBean) to Android views and keeps list data in step with them.
 * The updateDownloadState and updateDownList methods turn a record's state into button text and
 * progress, and wire the button to stop, resume, retry or install through DownloadService and
 * T.install. The onDownload methods put a newer record into list rows, matched by game id under
 * the "model" key, and notify the adapter. start checks for a fast click and login, then
 * startDownLoad asks first when WiFi-only is set and the network is not WiFi.
 */
package com.dortatec.download;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dortatec.App;
import com.dortatec.R;
import com.dortatec.adapter.QuickAdapter;
import com.dortatec.adapter.QuickExpandableListAdapter;
import com.dortatec.bean.DownloadBean;
import com.dortatec.service.DownloadService;
import com.dortatec.utils.DatabaseHelper;
import com.dortatec.utils.DialogHelper;
import com.dortatec.utils.L;
import com.dortatec.utils.SPUtil;
import com.dortatec.utils.T;

import java.util.List;
import java.util.Map;

public class DownLoadUtil {
	/**
	 * Held for the object's lifetime and passed as the context to every service call, install call
	 * and dialog created by the listeners below.
	 */
	public Activity act;
	public DownLoadUtil(Activity act) {
		this.act = act;
	}

	/**
	 * 用于更新详细页面的下载状态UI
	 * 
	 * @param thisModel
	 * @param btn
	 * @param pb
	 */
	public   void updateDownloadState(DownloadBean thisModel,
			final TextView btn ,final ProgressBar pb ) {
		updateDownloadState(thisModel , 0 ,  btn ,  pb );
	}
	public   void updateDownloadState( int gameId,
			final TextView btn ,final ProgressBar pb ) {
		updateDownloadState(null , gameId ,  btn ,  pb );
	}
	
	/**
	 * Returns without touching any view when the model or the button is null; the progress bar is
	 * optional. Each call replaces the button's click listener, so a click acts on the state last
	 * rendered. A state outside the four cases leaves text and listener as they were.
	 */
	private   void updateDownloadState(DownloadBean thisModel,int gameId ,
			final TextView btn,final  ProgressBar pb ) {
		L.i("调用updateDownloadState");
		if (thisModel == null || btn == null) {
			return ;
		}

		final DownloadBean dModel = thisModel;
		L.e("下载状态=" + dModel.getState());
		if (dModel != null) {
			// 2: 下载中, 3: 暂停, 4: 完成, 5: 出错
			switch (dModel.getState()) {
			case DownloadBean.STATE_LOADING:
				L.e("下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
				if(pb != null)
					pb.setProgress(T.roundProgress(dModel.getProgress()));
				
				// The label shows the same rounded value given to the bar, e.g. a progress that
				// rounds to 42 shows "42%".
				btn.setText(T.roundProgress(dModel.getProgress())+"%");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 下载服务：停止  
						DownloadService.stop(act, dModel);

					}
				});


				break;
			// Paused: resuming calls the same DownloadService.download used to start, with this
			// same bean.
			case DownloadBean.STATE_STOP:

				L.e("下载暂停：" + dModel.getProgress());

				btn.setText("继续");
				if(pb != null)
					pb.setProgress(T.roundProgress(dModel.getProgress()));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 下载服务：下载
						DownloadService.download(act, dModel);
					}
				});

				break;
			// The bar is not updated here; clicking installs the file at the record's path.
			case DownloadBean.STATE_SUCCESS:

				btn.setText("可安装");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						T.install(act, dModel.getPath());

					}
				});

				break;
			case DownloadBean.STATE_FAILED:

				btn.setText("重新下载");

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadService.download(act, dModel);
					}
				});
				break;
			}
				  
		}
	}

	/**
	 * 下载列表  QuickAdapter 更新
	 * @param dModel
	 * @param adapter
	 * @param parent
	 */
	public void updateDownList(final DownloadBean dModel, QuickAdapter adapter,QuickAdapter parent) {
		L.i("调用updateDownloadlist");
		
		// The binder captures this one dModel, and each time the adapter calls it only the view id
		// decides what changes: btn_anzhuang gets label and listener, pb gets progress.
		adapter.setViewBinder( new QuickAdapter.ViewBinder() {
			@Override
			public boolean setViewValue (View v, View view,
					Object data, int position)  {
				if (dModel != null) {
					L.e("下载状态=" + dModel.getState());
					// 2: 下载中, 3: 暂停, 4: 完成, 5: 出错
					switch (dModel.getState()) {
					case DownloadBean.STATE_LOADING:
						L.e("下载进度：" + T.roundProgress(dModel.getProgress()) + "%");
						if(view.getId()==R.id.btn_anzhuang ){
							final TextView btn = (TextView) view;
							// Unlike the detail page, which shows a percentage on the button, the
							// list shows "暂停" while loading and leaves the percentage to the bar.
							btn.setText("暂停");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// 下载服务：停止  
									DownloadService.stop(act, dModel);

								}
							});
						}
						if(view.getId()==R.id.pb ){
							//设置下载进度
							final ProgressBar pb = (ProgressBar) view;
							pb.setProgress(T.roundProgress(dModel.getProgress()));
						}

						break;
					case DownloadBean.STATE_STOP:

						L.e("下载暂停：" + dModel.getProgress());
						if(view.getId()==R.id.btn_anzhuang ){
							final TextView btn = (TextView) view;
							btn.setText("继续");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// 下载服务：下载
									DownloadService.download(act, dModel);

								}
							});
						}

						if(view.getId()==R.id.pb ){
							//设置下载进度
							final ProgressBar pb = (ProgressBar) view;
							pb.setProgress(T.roundProgress(dModel.getProgress()));
						}
						break;
					case DownloadBean.STATE_SUCCESS:
						if(view.getId()==R.id.btn_anzhuang ){
							final TextView btn = (TextView)view;

							btn.setText("可安装");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									T.install(act, dModel.getPath());

								}
							});
						}
						if(view.getId()==R.id.pb ){
							//设置下载进度
							final ProgressBar pb = (ProgressBar) view;
							// A finished download forces the bar to 100 whatever the stored
							// progress is.
							pb.setProgress(100);
						}
						break;
					case DownloadBean.STATE_FAILED:


						if(view.getId()==R.id.btn_anzhuang ){
							final TextView btn = (TextView)view;

							btn.setText("重新下载");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DownloadService.download(act, dModel);
								}
							});
						}



						break;
					}
					 

				}




				return false;
			}
		});
		 
		// Both the inner adapter and its parent are notified, so each redraws with the new binder.
		adapter.notifyDataSetChanged();
		parent.notifyDataSetChanged();		
		
	}



	/**
	 * 防止重复点击并检查登录后开始下载
	 */
	public void start(final DownloadBean thisModel,final  String packagename) {

	 
		// A click that T.isFastClick judges too quick is dropped before the login check, so
		// nothing starts.
		if (T.isFastClick()) {  
			
            L.i("点击过快");
           
            return; 
        }
		{
			
			// The download starts only when T.checkLogin returns true; otherwise this method does
			// nothing.
			if(T.checkLogin(act)){
				startDownLoad(thisModel);
			}  
		}
	}

	/**
	 * 仅WIFI下载开启且当前非WIFI网络时先询问用户
	 */
	private void startDownLoad(final  DownloadBean thisModel) {
		
		// "is_only_wifi" defaults to true, so with no saved preference a non-WiFi connection still
		// prompts.
		if (SPUtil.getBoolean("is_only_wifi", true) && !T.isWifiConnected()) {
			 
			final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(this.act, "系统提示", "继续下载", "下次再说");
			d.setMessage("检测到当前为非WIFI环境，是否继续下载？");
			d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {

				@Override
				public void onClick(View v, int position) {
					// Position 0 ("继续下载") starts the download; any other button only closes the
					// dialog.
					switch (position) {
					case 0:
						// 下载服务：下载
						DownloadService.download(act, thisModel);
						break;
					 
					}
					d.dismiss();
				}
			});
			d.show();
		} else {
			// 下载服务：下载
			DownloadService.download(act, thisModel);
			 
		}
		
		
	} 
  
	/**
	 * True when a record with mgameid equal to gameid is stored; a DbException is swallowed and
	 * reported as false.
	 */
	public boolean isDbExist( int gameid ){
		Boolean ret = false ;
		
		try {
			DownloadBean dbModel = App.getInstance().getDatabase().findFirst(Selector.from(DownloadBean.class).where("mgameid", "=", gameid));
			if (dbModel != null) {
				ret = true ;
				 
			}
		}catch(DbException e){
			 
			 
		}
		
		 return ret ;
	}

/**
 * 
 * 更新其他界面上listView
 * @param bean
 * @param list
 * @param adapter
 */
	public void  onDownload(DownloadBean bean,List<Map<String, Object>> list , BaseAdapter adapter ) {
		// Every row must hold a DownloadBean under "model", since its game id is read. Only the
		// first matching row is replaced, then the adapter is notified once.
		if (list == null || list.isEmpty())
			return;
		for (int i = 0; i < list.size(); i++) {
			DownloadBean listModel = ((DownloadBean) list.get(i).get("model"));
			if (bean.getMgameid() == listModel.getMgameid()) {
				L.e("匹配成功:"+listModel.getTitle());
				list.get(i).remove("model");
				list.get(i).put("model", bean);
				
				adapter.notifyDataSetChanged();
				return;
			}
		}
 

	}
	
	/**
	 * 
	 * 根据数据库中的下载记录更新list
	 * @param list
	 * @param adapter
	 */

	public void onDownloadByDB(List<Map<String, Object>> list, BaseAdapter adapter) {
		if (list == null || list.isEmpty())
			return;
		int i = 0;
		// Each stored record not in STATE_INSTALLED replaces the model of every row with the same
		// game id. i counts replacements, so the adapter is notified only when one happened.
		// Example: records for games 7 and 9, with 9 installed, and a list holding game 7: one
		// replacement, one notify.
		List<DownloadBean> tmpModels = DatabaseHelper.findAll(DownloadBean.class);
		for (DownloadBean bean : tmpModels) {
			// 跳过状态为6的记录
			if (bean.getState() != DownloadBean.STATE_INSTALLED) {
				for (int j = 0; j < list.size(); j++) {
					DownloadBean listModel = ((DownloadBean) list.get(j).get("model"));
					if (bean.getMgameid() == listModel.getMgameid()) {
						list.get(j).remove("model");
						list.get(j).put("model", bean);
						i++;
					}
				}
			}
		}
		 
		if (i > 0) {
			adapter.notifyDataSetChanged();
		}
		
		 
	}

	/**
	 * 
	 * 更新 管理信息
	 * @param bean
	 * @param list
	 * @param adapter
	 */
	public void onDownload(DownloadBean bean,List<Map<String, Object>> list , QuickExpandableListAdapter adapter ) {
		if (list == null || list.isEmpty())
			return;
		int i=0;
		for (int j = 0; j < list.size(); j++) {
			DownloadBean listModel = ((DownloadBean) list.get(j).get("model"));
			if (bean.getMgameid() == listModel.getMgameid()) {
				// Rows of the expandable adapter carry display fields as separate keys, so each is
				// copied from the bean. Unlike the other onDownload, every matching row is
				// updated. Example: progress rounding to 37 gives "progress"=37 and
				// "tv_progress"="37%"; downtotal 1200 gives "1200人下载".
				list.get(j).put("model", bean);
				list.get(j).put( "Title" , bean.getTitle());
				list.get(j).put("Titlepic" , bean.getTitlepic());
				list.get(j).put("Size", bean.getSize());
				list.get(j).put("Downtotal",bean.getDowntotal()+"人下载");
				 
				list.get(j).put("progress", T.roundProgress(bean.getProgress() ));
				list.get(j).put("tv_tips", DownloadBean.stateToString(bean.getState()));
				
				list.get(j).put("down_state", bean.getState());
				 
				list.get(j).put("tv_progress", T.roundProgress(bean.getProgress() ) +"%");
				i++;
			}
		}
		 
		if (i > 0) {
			adapter.notifyDataSetChanged();
		}
		
	}



 
}
