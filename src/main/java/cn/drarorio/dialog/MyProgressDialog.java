/*
 * Shows a loading dialog in MyDialogStyle whose content is the myprogress_loadingbar layout, with
 * a title, a divider and a message text. Every constructor calls initView first, which inflates
 * the layout and binds the three text views. Only after that can the constructors and the setters
 * change the views' text and visibility.
 */
package cn.drarorio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.drarorio.R;

public class MyProgressDialog extends Dialog {
	private Context  m_context;
	private TextView m_textTitle;
	private TextView m_textDivider;
	private TextView m_textValue;
	private View   m_viewLoad;
	
	public MyProgressDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		m_context = context;
		initView();	
	}
	
	/**
	 * Hides both the title and the divider, leaving the message area; no message text is set here.
	 */
	public MyProgressDialog(Context context, boolean cancelable) {
		super(context,R.style.MyDialogStyle);
		m_context = context;
		initView();	
		m_textTitle.setVisibility(View.GONE);
		m_textDivider.setVisibility(View.GONE);
		setCancelable(cancelable);
	}
	
	public MyProgressDialog(Context context,String msg,boolean cancelable) {
		super(context,R.style.MyDialogStyle);
		m_context = context;
		initView();	
		m_textTitle.setVisibility(View.GONE);
		m_textDivider.setVisibility(View.GONE);
			
		
		m_textValue.setText(msg);
		setCancelable(cancelable);
	}
	
	/**
	 * Sets the title text and shows the divider; the title view keeps the visibility the layout
	 * gives it.
	 */
	public MyProgressDialog(Context context,String title,String msg,boolean cancelable) {
		super(context,R.style.MyDialogStyle);
		m_context = context;
		initView();	
		m_textTitle.setText(title);
		m_textDivider.setVisibility(View.VISIBLE);

		m_textValue.setText(msg);
		setCancelable(cancelable);
	}
	
	/**
	 * This must run before any text view is touched. Because it is public, a second call inflates
	 * a fresh layout and replaces both the content view and the stored view references.
	 */
	public void initView()
	{
        LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_viewLoad = inflater.inflate(R.layout.myprogress_loadingbar,null);
        
        m_textTitle = (TextView)m_viewLoad.findViewById(R.id.pro_title);
        m_textValue = (TextView)m_viewLoad.findViewById(R.id.pro_value);
        m_textDivider = (TextView)m_viewLoad.findViewById(R.id.pro_divider);
        
        setContentView(m_viewLoad);
	}
	
	/**
	 * Changes only the title text and shows the divider; if a constructor hid the title view, it
	 * stays hidden.
	 */
	public void setTitle(String title)
	{
		if (m_textTitle != null)
		{
			m_textTitle.setText(title);
			m_textDivider.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMsg(String msg)
	{
		if(m_textValue != null)
		{
			m_textValue.setText(msg);
		}
	}
}
