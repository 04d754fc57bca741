/*
 * Shows one line of text: when the fragment's view is built it inflates fmt_comment, reads the
 * "name" string from the arguments bundle and puts it into the tv_name TextView.
 */
package CommonFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortatec.R;
import com.dortatec.fmt.BaseFragment;

public class CommonFragment_2 extends BaseFragment {
	private View view;
	private TextView tv_name;
	
	/** 初始数据*/
	private String name;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_comment);
		// The fragment must be created with an arguments bundle; if the "name" key is missing,
		// getString returns null and the TextView is left empty.
		name=getArguments().getString("name");
		initView();
	}
/**
 * 初始页面
 */
	private void initView(){
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_name.setText(name);
	}
}
