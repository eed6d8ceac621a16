/*
 * Loads news that matches the search query into the list managed by NewsListParentFragment. The
 * first fetch starts in onActivityCreated, or in the first visible setUserVisibleHint once that
 * method has run, as decided by the inherited isCalled and isLoad flags. Results go to
 * initNewsList, and offline runs show a retry dialog.
 */
package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.News;
import com.telvarix.data.rest.SearchRestService;
import com.telvarix.data.rest.interfaces.NewsReady;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class SearchNewsFragment extends NewsListParentFragment
{

	public SearchNewsFragment()
	{

	}

	private String search;

	public void newSearch(String query)
	{
		GetResultNews(query);
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// setUserVisibleHint sets isCalled on any call, so once the pager has reported visibility,
		// loading is left to that method.
		if (!isCalled)
		{
			// The cast requires mContext to hold the hosting activity at this point.
			this.search = ((Activity) mContext).getIntent().getStringExtra("query");
			GetResultNews(search);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Set even when the page is hidden, so a later onActivityCreated skips its own load.
		isCalled = true;
		if (isVisibleToUser && !isLoad)
		{
			if (getActivity() == null)
				return;
			search = getActivity().getIntent().getStringExtra("query");
			GetResultNews(search);
			isLoad = true;
		}
	}

	private void GetResultNews(final String search)
	{
		// With no context the request is dropped, with no dialog and no retry.
		if (mContext == null)
			return;
		if (Telvarix.IsConnected(mContext))
		{
			SearchRestService searchService = new SearchRestService(getActivity());
			searchService.GetResultContents(new NewsReady()
			{

				@Override
				public void unAuthorized()
				{

				}

				@Override
				public void success(String message)
				{

				}

				@Override
				public void onNewsReady(ArrayList<News> newsList)
				{
					initNewsList(newsList);
				}

				@Override
				public void error(int errorCode)
				{
					Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
				}
			}, search);
		}
		else
		{

			final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
			notConnectedDialog.show();
			notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (!notConnectedDialog.getIsCancel())
					{
						GetResultNews(search);
					}
				}
			});
		}
	}
}
