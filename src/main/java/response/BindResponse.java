package response;

import com.obnevio.bindmobile.model.ErrorModel;

import java.util.List;

/**
 * The answer of the third-party binding check, as Gson reads it from JSON.
 */
public class BindResponse {
    public boolean success;
    public List<ErrorModel> errors;
}
