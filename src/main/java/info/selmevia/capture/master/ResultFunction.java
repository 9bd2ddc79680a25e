/*
 * Generic single-argument callback: apply takes a TArg and returns a TRet.
 */
package info.selmevia.capture.master;

public abstract class ResultFunction<TRet, TArg>
{
    public abstract TRet apply(TArg arg);
}
