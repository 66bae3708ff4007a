/*
 * Abstract alias of AppPageActivityi that declares no members of its own.
 */
package vdcs.app;

public abstract class AppActivityi extends AppPageActivityi{}
