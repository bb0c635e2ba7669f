// Plain stand-in for the face-effects SDK's output type.
package com.banuba.sdk.output;

public interface IOutput {}
