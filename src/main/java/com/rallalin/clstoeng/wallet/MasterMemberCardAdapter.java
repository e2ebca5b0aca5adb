/*
 * Shows master member cards in a RecyclerView, each row with an image and its upper-cased name,
 * and turns a tap on a row into a chain of dialogs. The confirm dialog offers two paths. One asks
 * for a password, gets a password-grant token for the stored member's email and posts that member
 * as JSON to add the card. The other asks for a card number and then a password, gets a token the
 * same way and posts an activate request for that number. Both paths save the new token in the
 * shared preferences before the follow-up request, whose authorization header reads it back when
 * it is sent. Failures pass through getErrorInfo and handleError, which turn a status code into an
 * alert or a prompt to log in again.
 */
package com.rallalin.clstoeng.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.LoginActivity;
import com.rallalin.clstoeng.MainActivity;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Token;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the list reference it was given and reads it directly in getItemCount and
 * onBindViewHolder, so a caller that changes that list must notify the adapter itself.
 */
public class MasterMemberCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<MasterMemberCard> masterMemberCards;
    /**
     * app supplies the shared Gson that reads and writes the stored member and token JSON
     * throughout this class.
     */
    private clsApplication app;

    public MasterMemberCardAdapter(Context mContext, List<MasterMemberCard> masterMemberCards, clsApplication app) {
        this.mContext = mContext;
        this.masterMemberCards = masterMemberCards;
        this.app = app;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds each row to itself; attaching here
        // as well would add the view twice.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mastermembercard_card, parent, false);
        // Every row is a MyViewHolder, which is why onBindViewHolder can cast the holder it
        // receives without a check.
        return new MasterMemberCardAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // mmc is final so the click listener below keeps the card that was bound here, even after
        // the row is recycled for another position.
        final MasterMemberCard mmc = masterMemberCards.get(position);
        MasterMemberCardAdapter.MyViewHolder viewHolder = (MasterMemberCardAdapter.MyViewHolder) holder;
        // These two exact, case-sensitive names get their own image. Any other name gets the blank
        // card, so a recycled row keeps nothing of the card bound before.
        if(mmc.getCardName().equals(MasterMemberCard.CARD_1)){
            // For the two known cards, caching is turned off on disk and in memory, and blankcard
            // shows until the image loads.
            Glide.with(mContext)
                    .load(R.drawable.toma_card)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .placeholder(R.drawable.blankcard)
                    .into(viewHolder.thumbnail);
            // toUpperCase uses the default locale, so a name such as "gold" is shown as "GOLD".
            // Card names must not be null, because equals is called on them above.
            viewHolder.cardName.setText(mmc.getCardName().toUpperCase());
        }else if(mmc.getCardName().equals(MasterMemberCard.CARD_2)){
            Glide.with(mContext)
                    .load(R.drawable.zojirushi_card)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .placeholder(R.drawable.blankcard)
                    .into(viewHolder.thumbnail);
            viewHolder.cardName.setText(mmc.getCardName().toUpperCase());
        }else{
            // The fallback load keeps Glide's default caching and sets no placeholder.
            Glide.with(mContext).load(R.drawable.blankcard).into(viewHolder.thumbnail);
            viewHolder.cardName.setText(mmc.getCardName().toUpperCase());
        }
        // Each bind replaces the listener set on a recycled row, so a tap always acts on the card
        // bound most recently.
        viewHolder.membercard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                // The member is parsed again from the stored JSON on every tap, so it reflects
                // whatever the preference holds at that moment.
                Member member = app.getGson().fromJson(sharedPreferences.getString(Constants.KEYMODEL_MEMBER,"").toString(), Member.class);
                ConfirmDialog alert = new ConfirmDialog(mContext, mmc, member);
                // A transparent window background lets the dialog layout's own shape show. lp
                // copies the current window attributes so that only the width changes, and it is
                // applied after show() so the shown window ends up full width. The same steps are
                // repeated for every dialog below.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alert.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                alert.show();
                alert.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the current size of the shared list on every call.
        return masterMemberCards.size();
    }

    /**
     * Inner, not static, so it can use the adapter's mContext for resources and for creating the
     * next dialog. The layout's "oke" and "cancel" buttons are relabelled: "oke" starts a new
     * member card and "cancel" opens card activation.
     */
    public class ConfirmDialog extends Dialog{
        public ConfirmDialog(Context context, final MasterMemberCard masterMemberCard, final Member member) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.confirm_dialog);
            final TextView message = this.findViewById(R.id.message);
            final TextView info = this.findViewById(R.id.info);
            Button btnNewMemberCar = this.findViewById(R.id.oke);
            // info is cleared so only the create-or-activate message shows.
            info.setText("");
            message.setText(mContext.getResources().getString(R.string.text_createactivate));
            btnNewMemberCar.setText(mContext.getResources().getString(R.string.text_newmembercar));
            btnNewMemberCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordDialog alert = new PasswordDialog(mContext,masterMemberCard);
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alert.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    alert.show();
                    alert.getWindow().setAttributes(lp);
                    // The confirm dialog is dismissed only after the next dialog is shown, so the
                    // user moves straight from one to the other.
                    ConfirmDialog.this.dismiss();
                }
            });
            Button btnActivate = this.findViewById(R.id.cancel);
            btnActivate.setText(mContext.getResources().getString(R.string.text_activate));
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivateDialog alert = new ActivateDialog(mContext);
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alert.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    alert.show();
                    alert.getWindow().setAttributes(lp);
                    ConfirmDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Both constructors use the same password layout. The card-object constructor leads to adding
     * that card; the String constructor leads to activating the card number typed earlier.
     */
    public class PasswordDialog extends Dialog{
        public PasswordDialog(Context context, final MasterMemberCard masterMemberCard) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.password_dialog);
            final EditText input = this.findViewById(R.id.password);
            Button btnOk = this.findViewById(R.id.oke);
            btnOk.setText(mContext.getResources().getString(R.string.text_ok));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is sent as the password of the token request.
                    getTokenUser(String.valueOf(input.getText()),masterMemberCard);
                    // The dialog closes at once. The token request runs asynchronously, and its
                    // result appears later as a new dialog or alert.
                    PasswordDialog.this.dismiss();
                }
            });
            Button btnCancel = this.findViewById(R.id.cancel);
            btnCancel.setText(mContext.getResources().getString(R.string.text_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordDialog.this.dismiss();
                }
            });
        }

        /**
         * Constructor for the activation path; cardno is the text entered in ActivateDialog.
         */
        public PasswordDialog(Context context, final String cardno) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.password_dialog);
            final EditText input = this.findViewById(R.id.password);
            Button btnOk = this.findViewById(R.id.oke);
            btnOk.setText(mContext.getResources().getString(R.string.text_ok));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                    String memberJson = sharedPreferences.getString(Constants.KEYMODEL_MEMBER,"");
                    // The username is the stored member's email, read when OK is pressed. A member
                    // must already be stored: an empty string makes Gson return null, and getEmail
                    // would then throw.
                    getTokenUser(app.getGson().fromJson(memberJson, Member.class).getEmail(), String.valueOf(input.getText()),cardno);
                    PasswordDialog.this.dismiss();
                }
            });
            Button btnCancel = this.findViewById(R.id.cancel);
            btnCancel.setText(mContext.getResources().getString(R.string.text_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Asks for the card number to activate, then hands it on to the String constructor of
     * PasswordDialog.
     */
    public class ActivateDialog extends Dialog{
        public ActivateDialog(Context context) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.activate_dialog);
            final EditText input = this.findViewById(R.id.cardno);
            Button btnOk = this.findViewById(R.id.oke);
            btnOk.setText(mContext.getResources().getString(R.string.text_ok));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed number is passed on exactly as entered; an empty field becomes an
                    // empty cardno.
                    PasswordDialog alert = new PasswordDialog(mContext,String.valueOf(input.getText()));
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alert.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    alert.show();
                    alert.getWindow().setAttributes(lp);
                    ActivateDialog.this.dismiss();
                }
            });
            Button btnCancel = this.findViewById(R.id.cancel);
            btnCancel.setText(mContext.getResources().getString(R.string.text_cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivateDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Its three views are looked up once
     * per inflated row and reused on every bind.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView cardName;
        private LinearLayout membercard;

        MyViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            cardName = itemView.findViewById(R.id.cardname);
            // membercard is the clickable container that opens the confirm dialog.
            membercard = itemView.findViewById(R.id.membercard);
        }
    }

    /**
     * Shows a message with a single OK button whose null listener only dismisses it. Any exception
     * while creating or showing it is logged rather than thrown, such as a BadTokenException when
     * the context's window is already gone.
     */
    public void alert(String tag, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Log.d(tag, "Showing alert dialog: " + message);
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ee) {
            Log.e(getClass().getName(), "exception", ee);
        }
    }

    /**
     * Maps an ErrorInfo code to a message. Code 0 (no response) shows the network error string,
     * 400 shows the bad request string, and 401 shows a non-cancelable prompt that opens the login
     * screen. 409 and every other code, including the parse-failure code 1, show the
     * exceptionMessage. For example, a 500 whose body parses shows the server's own message.
     */
    public void handleError(String tag, ErrorInfo errorInfo) {
        if (errorInfo.getCode() == 0) {
            alert(tag, mContext.getResources().getString(R.string.error_network));
        } else if (errorInfo.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            alert(tag, mContext.getResources().getString(R.string.error_badrequest));
        }else if (errorInfo.getCode() == HttpURLConnection.HTTP_CONFLICT) {
            alert(tag, errorInfo.getExceptionMessage());
        }else if (errorInfo.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Oooppss");
            builder.setMessage("Your limit had expired");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No flags are set, so the login screen is pushed onto the current task above
                    // the present screen.
                    Intent i = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(i);
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            alert(tag, errorInfo.getExceptionMessage());
        }
    }

    /**
     * Builds an ErrorInfo in one of three ways. A response with a JSON body is parsed and stamped
     * with its HTTP status. A body that fails to parse gives code 1. No response at all gives code
     * 0. For example, an empty body makes Gson return null, setCode then throws, and the catch
     * produces code 1.
     */
    protected ErrorInfo getErrorInfo(VolleyError volleyError) {
        String errJson;
        ErrorInfo errorInfo;

        Gson gson = app.getGson();

        if (volleyError.networkResponse != null) {
            int code = volleyError.networkResponse.statusCode;
            Log.e(getClass().getName(), "status code: " + code);
            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android.
            errJson = new String(volleyError.networkResponse.data);
            Log.e(getClass().getName(), "errJson: " + errJson);

            try {
                errorInfo = gson.fromJson(errJson, ErrorInfo.class);
                // The HTTP status always overwrites any code parsed from the body, so handleError
                // compares against the real status.
                errorInfo.setCode(code);
            }
            catch (Exception eee) {
                Log.e(getClass().getName(), "error parsing json string: " + errJson);

                errorInfo = new ErrorInfo();
                // Code 1 matches no HTTP status that handleError checks, so these errors reach its
                // last branch and show the message set here.
                errorInfo.setCode(1);
                errorInfo.setUrl("");
                if (volleyError.getMessage() != null) {
                    errorInfo.setExceptionMessage(volleyError.getMessage());
                    errorInfo.setInternalMessage(volleyError.getMessage());
                }
                else {
                    errorInfo.setExceptionMessage("error parsing message");
                    errorInfo.setInternalMessage("error parsing message");
                }
            }
        }
        else {
            errorInfo = new ErrorInfo();
            // Code 0 is kept for "no response received"; handleError shows it as the network error
            // string.
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }

        return errorInfo;
    }

    /**
     * Activation path. It requests a password-grant token, stores it, and only then queues the
     * activate request for cardno, so that request's header reads the new token. Token failures
     * are shown through the same error handling as the add path.
     */
    private void getTokenUser(String username, String pwd, final String cardno) {
        String getTokenUrl = "https://cls.market.example/clsauth/oauth/token";
        final String tokenBody = new Uri.Builder()
                .appendQueryParameter("grant_type", "password")
                .appendQueryParameter("username",username)
                .appendQueryParameter("password",pwd)
                .build().getEncodedQuery();
        Log.d("MMCAdapter", "get token and refresh token");
        // The JSON body argument is null because getBody and getBodyContentType below send the
        // form-encoded tokenBody instead.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getTokenUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MMCAdapter", "received response from get token command");

                        Token tk;
                        try {
                            // A response that does not fit Token throws here and goes to the catch
                            // below, so no activate request is made.
                            tk = app.getGson().fromJson(response.toString(), Token.class);
                            // The fresh token replaces the stored one, which the activate request
                            // below sends.
                            mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit().putString(Constants.KEYMODEL_TOKEN, app.getGson().toJson(tk)).apply();
                            // appendPath adds "/activate" to the card endpoint, and cardno goes in
                            // as an encoded query parameter, for example cardno=123%20456 for "123
                            // 456".
                            String url = Uri.parse("https://cls.market.example/clsapi/members/card")
                                    .buildUpon()
                                    .appendPath("activate")
                                    .appendQueryParameter("cardno",String.valueOf(cardno))
                                    .build().toString();
                            Log.d("MMCadapter", "url activate master member card : " + url);
                            // POST with no body; the card number travels only in the query string.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                    url, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            if(response != null){
                                                Log.d("mmc adapter",response.toString());
                                                try {
                                                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                                                    builder.setMessage(mContext.getResources().getString(R.string.message_after_active_card));
                                                    builder.setPositiveButton(mContext.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Intent i = new Intent(mContext, MainActivity.class);
                                                            // NEW_TASK with CLEAR_TASK clears the back stack and
                                                            // starts MainActivity fresh. NEW_TASK also allows
                                                            // starting it from a context that is not an
                                                            // activity.
                                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            mContext.startActivity(i);
                                                        }
                                                    });
                                                    // Not cancelable, so only OK dismisses the dialog,
                                                    // and doing so always restarts MainActivity.
                                                    builder.setCancelable(false);
                                                    androidx.appcompat.app.AlertDialog alert = builder.create();
                                                    alert.show();
                                                } catch (Exception eee) {
                                                    Log.e("", "error parsing json result: "+response.toString());

                                                    ErrorInfo errorInfo = new ErrorInfo();
                                                    errorInfo.setCode(1);
                                                    errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                                    errorInfo.setInternalMessage("Invalid response, error parsing result");
                                                    errorInfo.setUrl("");
                                                }
                                            }

                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Activation errors all go through handleError, so a
                                            // 401 here leads to the login prompt.
                                            ErrorInfo errorInfo = getErrorInfo(error);

                                            handleError("error", errorInfo);
                                        }
                                    }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> headers = new HashMap<>();
                                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                                    // The header is built when Volley sends the request. apply()
                                    // above updates the in-memory preferences at once, so this
                                    // read sees the token just saved.
                                    Token token = app.getGson().fromJson(sharedPreferences.getString(Constants.KEYMODEL_TOKEN,""), Token.class);
                                    headers.put("Authorization", "bearer " + token.getAccess_token());
                                    return headers;
                                }
                            };
                            // Queued only after the token has been stored; queueing earlier could
                            // send an older token.
                            QueueManager.getInstance().addRequest(jsonObjectRequest);
                        } catch (Exception eee) {
                            Log.e("MMCAdapter", "error parsing json result: "+response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorInfo errorInfo = getErrorInfo(error);
                        // On the token request a 400 is read as rejected credentials and shows the
                        // invalid-login text instead of the generic bad request text. Every other
                        // code goes to handleError.
                        if (errorInfo.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            alert(getClass().getName(), mContext.getResources().getString(R.string.error_login_invalid));
                        } else {
                            handleError("error", errorInfo);
                        }
                    }
                }) {

            @Override
            public String getBodyContentType() {
                // Matches tokenBody, which is form-encoded rather than JSON.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return tokenBody.getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token endpoint gets a fixed Basic authorization header for the client,
                // separate from the user's credentials sent in the body.
                params.put("Authorization", "Basic <CLIENT_CREDENTIALS>");
                return params;
            }
        };

        QueueManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Same password grant as above, but the username comes from the stored member. On success the
     * member card is added rather than activated.
     */
    private void getTokenUser(String password, final MasterMemberCard mmc) {
        // The same preferences object is reused in the success callback to save the token.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        // memberJson is captured once here. The success callback re-parses this same string, not
        // whatever the preference holds when the response arrives.
        String memberJson = sharedPreferences.getString(Constants.KEYMODEL_MEMBER,"");
        String getTokenUrl = "https://cls.market.example/clsauth/oauth/token";
        // The username is parsed before anything is queued, so a missing stored member throws here
        // and no request is sent.
        final String tokenBody = new Uri.Builder()
                .appendQueryParameter("grant_type", "password")
                .appendQueryParameter("username",app.getGson().fromJson(memberJson, Member.class).getEmail())
                .appendQueryParameter("password",password)
                .build().getEncodedQuery();
        Log.d("MMCAdapter", "get token and refresh token");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getTokenUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MMCAdapter", "received response from get token command");

                        // The fresh token replaces the stored one. postAddCard takes its
                        // bearer token from the "token" preference.
                        try {
                            // The token is parsed into Token and written back out by Gson, so only
                            // the fields Token declares are kept; Gson drops any others in the
                            // response.
                            sharedPreferences.edit().putString(Constants.KEYMODEL_TOKEN, app.getGson().toJson(app.getGson().fromJson(response.toString(), Token.class))).apply();
                            // Called after the token is saved, because postAddCard's header reads
                            // the token from preferences when it sends.
                            postAddCard(mmc,app.getGson().fromJson(memberJson, Member.class));
                        } catch (Exception eee) {
                            Log.e("MMCAdapter", "error parsing json result: "+response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorInfo errorInfo = getErrorInfo(error);
                        // Same handling as the activation path: a 400 means the password was
                        // rejected.
                        if (errorInfo.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            alert(getClass().getName(), mContext.getResources().getString(R.string.error_login_invalid));
                        } else {
                            handleError("error", errorInfo);
                        }
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return tokenBody.getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic <CLIENT_CREDENTIALS>");
                return params;
            }
        };

        QueueManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Posts the whole member as the JSON body, with the card name in the query, and on success
     * restarts MainActivity with a cleared task, as activation does.
     */
    private void postAddCard(MasterMemberCard mmc, Member member) {
        String url = Uri.parse("https://cls.market.example/clsapi/members/card")
                .buildUpon()
                .appendPath("add")
                .appendQueryParameter("cardname",mmc.getCardName())
                .build().toString();
        Log.d("MMCadapter", "url add master member card : " + url);

        JSONObject params;
        String memberJSONString = app.getGson().toJson(member);
        Log.d("member",memberJSONString);
        try {
            // Gson output is converted into a JSONObject for Volley. If member is null, toJson
            // gives "null", JSONObject rejects it, and the method returns without queueing
            // anything.
            params = new JSONObject(memberJSONString);
        } catch (JSONException e) {
            Log.e("confirm dialog", "error creating JSONObject from: " + memberJSONString);

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");

            return;
        }

        // Unlike the activate request, this POST carries a JSON body: the converted member object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response != null){
                            Log.d("mmc adapter",response.toString());
                            try {
                                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                                // The success message differs from the activation message, but OK
                                // leads to the same MainActivity restart.
                                builder.setMessage(mContext.getResources().getString(R.string.message_after_add_card));
                                builder.setPositiveButton(mContext.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(mContext, MainActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivity(i);
                                    }
                                });
                                builder.setCancelable(false);
                                androidx.appcompat.app.AlertDialog alert = builder.create();
                                alert.show();
                            } catch (Exception eee) {
                                Log.e("", "error parsing json result: "+response.toString());

                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode(1);
                                errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                errorInfo.setInternalMessage("Invalid response, error parsing result");
                                errorInfo.setUrl("");
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 401 that comes with a response gets the same login prompt as
                        // handleError. Every other failure, including no network, goes to
                        // handleError.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Oooppss");
                            builder.setMessage("Your limit had expired");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(mContext, LoginActivity.class);
                                    mContext.startActivity(i);
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Failures other than the 401 above get their ErrorInfo built and
                            // shown here; no response at all shows the network error string.
                            handleError("error", getErrorInfo(error));
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                // The bearer value comes from the token stored in preferences, read when the
                // request is sent.
                Token token = app.getGson().fromJson(sharedPreferences.getString(Constants.KEYMODEL_TOKEN,""), Token.class);
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };

        QueueManager.getInstance().addRequest(jsonObjectRequest);
    }
}
