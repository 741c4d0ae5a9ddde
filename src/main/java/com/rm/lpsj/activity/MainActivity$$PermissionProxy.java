/*
 * Routes permission results for MainActivity by request code. Code 2009 calls requestGtuiSuccess
 * when granted and requestGtuiFailed when denied. Every other code, and every rationale call, does
 * nothing, and needShowRationale always returns false.
 */
package com.rm.lpsj.activity;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity>
{

	@Override
	public void grant(MainActivity source, int requestCode)
	{
        switch (requestCode) {
            case 2009:
                source.requestGtuiSuccess();
                break;
            default:
                break;
        }
	}

	@Override
	public void denied(MainActivity source, int requestCode)
	{
        switch (requestCode) {
            case 2009:
                source.requestGtuiFailed();
                break;
            default:
                break;
        }
	}

	@Override
	public void rationale(MainActivity source, int requestCode)
	{
        switch (requestCode) {
            default:
                break;
        }
	}

	@Override
	public boolean needShowRationale(int requestCode) {
		return false;
	}
}
