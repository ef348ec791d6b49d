/*
 * Shows a page-range dialog made of two NumberPickers, start and end, each limited to 1..count.
 * The pickers start at the values parsed from the given range string. The constructor builds the
 * dialog and shows it immediately. onChanged keeps the end page from falling below the start. The
 * OK button passes both current picker values to the CSPageListener and dismisses the dialog.
 */
package com.pi.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pi.app.print.NumberPicker;
import com.pi.app.print.R;

public class CSPageDialog implements NumberPicker.OnChangedListener
{
	public AlertDialog pageRangeAlertDialog;

	Context 		_context;
	private NumberPicker 	_PageRanger1;	
	private NumberPicker 	_PageRanger2;
	/**
	 * The two index fields are written only by onChanged, as a snapshot of the pickers. OK reads
	 * the pickers directly and ignores them.
	 */
	private int				_sPageIndex;
	private int				_ePageIndex;
	private int				_totalpages;
	private String			_pageRange;
	private Button 			_okbtn;
	private CSPageListener  _csPageListener;
	public CSPageDialog(Context context, final CSPageListener listener, int count, String pagerange)
	{
		_context = context;
		_csPageListener = listener;
		_totalpages = count;
		_pageRange =pagerange;
		LayoutInflater factory = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.pagerange_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setView(textEntryView);
		pageRangeAlertDialog = builder.create();
		
		_PageRanger1 = (NumberPicker) textEntryView.findViewById(R.id.PageRanger1);
		_PageRanger1.setRange(1, _totalpages);
		_PageRanger1.setOnChangeListener(this);
		
		_PageRanger2 = (NumberPicker) textEntryView.findViewById(R.id.PageRanger2);
		_PageRanger2.setRange(1, _totalpages);
		_PageRanger2.setOnChangeListener(this);
		
		// The range string has the form "<start> - <end>"
		int spage=Integer.parseInt(_pageRange.substring(0,_pageRange.indexOf(" - ")).trim());
		// indexOf+3 skips the three-character separator. For "3 - 7" the separator is at index 1,
		// giving "3" and "7". A string without " - " makes indexOf return -1, and substring(0, -1)
		// throws.
		int epage=Integer.parseInt(_pageRange.substring(_pageRange.indexOf(" - ")+3).trim());
		
		 _PageRanger1.setCurrent(spage);
		 _PageRanger2.setCurrent(epage);
		
		_okbtn = (Button) textEntryView.findViewById(R.id.pagesok);
		_okbtn.setOnClickListener( new CSOnClickListener());
		pageRangeAlertDialog.show();
	}
	
	@Override
	public void onChanged(NumberPicker picker, int oldVal, int newVal) {
		// Both cases apply the same rule: when the end page is below the start, the end is raised
		// to match. For start 5 and end 3, the end becomes 5. The start is never lowered.
		int id=picker.getId();
		switch(id){
		case R.id.PageRanger1:
			_sPageIndex=_PageRanger1.getCurrent();
			_ePageIndex=_PageRanger2.getCurrent();
			
			if(_ePageIndex<_sPageIndex){
				_PageRanger2.setCurrent(_sPageIndex);
			}
			break;
			
		case R.id.PageRanger2:
			_sPageIndex=_PageRanger1.getCurrent();
			_ePageIndex=_PageRanger2.getCurrent();
			
			if(_ePageIndex<_sPageIndex){
				_PageRanger2.setCurrent(_sPageIndex);
			}
			break;
		}
	}
	
	public interface CSPageListener
	{
		public void addPageRange(int sPageNum,int ePageNum);
	}
	
	private class CSOnClickListener implements View.OnClickListener
	{
		public void onClick( View view )
		{
			switch( view.getId() )
			{
			case R.id.pagesok:
				// The values are sent as picked, 1-based and inclusive. The listener gets start <=
				// end only because onChanged enforces it.
				int startPage = _PageRanger1.getCurrent();
				int endPage = _PageRanger2.getCurrent();
				_csPageListener.addPageRange(startPage,endPage);
				pageRangeAlertDialog.dismiss();
				break;
			}
		}
	}
}
