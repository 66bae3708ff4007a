/*
 * Names AppPageActivity under a shorter abstract type, adding no members.
 */
package vdcs.app;

public abstract class AppActivity extends AppPageActivity{}
