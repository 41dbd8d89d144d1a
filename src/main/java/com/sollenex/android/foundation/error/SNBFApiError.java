package com.sollenex.android.foundation.error;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * The API answered with an error: error_code (e.g. "20237" asks for a captcha),
 * error_description and, for some codes, the data that came with it.
 */
public class SNBFApiError extends SNBFClientException {
  private String errorCode = null;
  private String errorDescription = null;
  private String data = null;

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  @Override
  public String getMessage() {
    return errorDescription;
  }
}
