package com.obvivio.mashboard.context;

/**
 * The context of a dashboard job run for an enterprise report server, whose shared tabs the
 * server resolves; the jobs tell it from the portal's own context by its type.
 */
public abstract class DashboardServerContext implements IDashboardContext
{
}
