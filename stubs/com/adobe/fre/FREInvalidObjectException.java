// Stand-in for the Adobe AIR runtime (com.adobe.fre), which can't be had here.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception
{
}
