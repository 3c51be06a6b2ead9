/*
 * Decides per ad id whether an ad may be shown, combining a paid-user lock, a per-provider enabled
 * flag read through the AdsManager singleton, and a stored show probability between 0 and 1.
 */
package com.fennenex.libftbads;

import java.util.HashMap;

public abstract class AbstractAdsPercents
{
	private boolean _userHasPaid = false;
	private boolean _lockIfUserPaid = true;
	private HashMap<String, Float> _percents = new HashMap<String, Float>();

	public boolean getUserHasPaid()
	{
		return _userHasPaid;
	}

	public void setUserHasPaid(boolean value)
	{
		_userHasPaid = value;
	}

	public void hideAdsToPayers(boolean value)
	{
		_lockIfUserPaid = value;
	}

	public boolean isHiddingAdsToPayers()
	{
		return _lockIfUserPaid;
	}

	public void addAdPercent(String id, Float percent)
	{
		_percents.put(id, percent);
	}

	public void getAdPercent(String id)
	{
		_percents.get(id);
	}

	public boolean canShowAd(AdsManager.AdProvider provider, String id)
	{
		boolean shown = false;
		// Ads pass this gate unless the user has paid and hiding for payers is on; an id with no
		// stored percent never shows.
		if ((!_userHasPaid || !_lockIfUserPaid)
				&& _percents.containsKey(id))
		{
			float percent = _percents.get(id);
			switch (provider)
			{
				case MoPub:
					if (!AdsManager.getInstance().getMoPub().getConfig()
							.isEnabled())
						return shown;
					break;
				case Chartboost:
					if (!AdsManager.getInstance().getChartboost().getConfig()
							.isEnabled())
						return shown;
					break;
				case TapJoy:
					if (!AdsManager.getInstance().getTapJoy().getConfig()
							.isEnabled())
						return shown;
					break;
			}

			if (percent >= 1.0f)
				shown = true;
			else if (percent <= 0.0f)
				shown = false;
			else
			{
				// Math.random is in [0,1), so with percent 0.25 the ad shows when rnd is 0.1 and
				// does not when it is 0.3.
				float rnd = (float) Math.random();
				shown = rnd < percent;
			}
		}
		return shown;
	}
}
