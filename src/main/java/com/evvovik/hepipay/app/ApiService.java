/*
 * Declares the app's HTTP calls to the backend as a Retrofit interface, where each method becomes
 * one POST to a PHP script and its parameters become the request body. Most calls send
 * form-encoded string fields. The ones that upload a file send a multipart body instead. Many
 * methods share one script and differ only in the "act" field, which the server uses to choose the
 * operation. Each call returns an RxJava Observable whose emitted value is the converted response
 * body.
 */
package com.evvovik.hepipay.app;

import com.evvovik.hepipay.model.CashbackObject;
import com.evvovik.hepipay.model.Category;
import com.evvovik.hepipay.model.Cek_update;
import com.evvovik.hepipay.model.ConversationObject;
import com.evvovik.hepipay.model.Deposit;
import com.evvovik.hepipay.model.DepositList;
import com.evvovik.hepipay.model.Info;
import com.evvovik.hepipay.model.InfoObject;
import com.evvovik.hepipay.model.Pages;
import com.evvovik.hepipay.model.Pesan;
import com.evvovik.hepipay.model.PesanObject;
import com.evvovik.hepipay.model.Product;
import com.evvovik.hepipay.model.Profile;
import com.evvovik.hepipay.model.Transaction;
import com.evvovik.hepipay.model.TransactionFilter;
import com.evvovik.hepipay.model.TransactionObject;
import com.evvovik.hepipay.model.User;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApiService {
    /**
     * APIcontent.php serves both this call and list, so the caller's "act" value is what tells the
     * server to return one item rather than a page.
     */
    @FormUrlEncoded
    @POST("APIcontent.php")
    Observable<Info> detail(@Field("act") String act, @Field("contentId") String contentId);

    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<List<Category>> list_category(@Field("act") String act);

    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<List<Product>> list_product(@Field("act") String act, @Field("catId") String catId);

    /**
     * transDate is sent as plain text with no formatting here, so the caller must produce whatever
     * date format the server parses.
     */
    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<CashbackObject> fee_monthly(@Field("act") String act, @Field("customerId") String customerId, @Field("transDate") String transDate);

    /**
     * The converter must turn the JSON array response into an ArrayList, so the body has to be an
     * array rather than an object.
     */
    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<ArrayList<TransactionFilter>> transaction_yearly(@Field("act") String act, @Field("customerId") String customerId);

    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<TransactionObject> transaction_last(@Field("act") String act, @Field("customerId") String customerId);

    @FormUrlEncoded
    @POST("APIbisnismu.php")
    Observable<TransactionObject> transaction_monthly(@Field("act") String act, @Field("customerId") String customerId, @Field("transDate") String transDate);

    @FormUrlEncoded
    @POST("APIinquiry.php")
    Observable<Transaction> inquiry(@Field("act") String act, @Field("customerId") String customerId, @Field("productId") String productId,@Field("section") String section,@Field("pass") String pass,@Field("authkey") String authkey,@Field("nominal") String nominal,@Field("idPelanggan1") String idPelanggan1,@Field("idPelanggan2") String idPelanggan2,@Field("idPelanggan3") String idPelanggan3);

    /**
     * This call carries fourteen fields in a fixed parameter order, and callers pass them by
     * position. Swapping two String arguments still compiles but sends wrong values.
     */
    @FormUrlEncoded
    @POST("APIpayment.php")
    Observable<Transaction> payment(@Field("act") String act, @Field("section") String section,@Field("ref2") String ref2,@Field("pass") String pass,@Field("customerId") String customerId,@Field("productId") String productId, @Field("email") String email,@Field("nominal") String nominal,@Field("biaya") String biaya,@Field("trxId") String trxId,@Field("authkey") String authkey,@Field("idPelanggan1") String idPelanggan1,@Field("idPelanggan2") String idPelanggan2,@Field("idPelanggan3") String idPelanggan3);

    @FormUrlEncoded
    @POST("APIrequest.php")
    Observable<Transaction> purchase(@Field("act") String act, @Field("customerId") String customerId, @Field("dataId") String dataId,@Field("productId") String productId,@Field("section") String section,@Field("pass") String pass,@Field("noHp") String noHp,@Field("authkey") String authkey);

    @FormUrlEncoded
    @POST("APIsetting.php")
    Observable<ArrayList<String>> getBank(@Field("act") String act);

    /**
     * Both this call and deposit_detail key on depositId, while active_deposit keys on customerId.
     * All three return a single Deposit.
     */
    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> cancel_last_deposit(@Field("act") String act,@Field("depositId") String depositId);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> active_deposit(@Field("act") String act,@Field("customerId") String customerId);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> deposit_detail(@Field("act") String act,@Field("depositId") String depositId);

    /**
     * The page number goes out as a String, for example "1", so callers convert the counter before
     * calling.
     */
    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<DepositList> deposit_history(@Field("act") String act,@Field("customerId") String customerId, @Field("page") String page);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> add_deposit(@Field("act") String act, @Field("amount") String amount,@Field("bankTo") String bankTo, @Field("customerId") String customerId);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> deposit_confirm(@Field("act") String act, @Field("depositId") String depositId, @Field("bankFrom") String bankFrom,@Field("bankAcc") String bankAcc, @Field("depositText") String depositText);

    @Multipart
    @POST("APIstruk.php")
    Observable<Transaction> struk(@Part("act") RequestBody act, @Part("trxId") RequestBody trxId, @Part("type") RequestBody type, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Deposit> redeem_voucher(@Field("act") String act, @Field("customerId") String customerId, @Field("voucherCode") String voucherCode);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Profile> profile(@Field("act") String act, @Field("email") String email);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<Cek_update> cek_update(@Field("act") String act, @Field("app_version") String app_version);

    /**
     * Paging works like deposit_history, with a string page that the caller increments between
     * requests.
     */
    @FormUrlEncoded
    @POST("APIcontent.php")
    Observable<InfoObject> list(@Field("act") String act, @Field("page") String page);

    /**
     * The password, registration id, app version, IP and location all travel as form fields in the
     * POST body.
     */
    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<User> login(@Field("act") String act, @Field("email") String email, @Field("pass") String pass, @Field("regId") String regId,@Field("app_version") String app_version,@Field("ip") String ip,@Field("location") String location);

    /**
     * Every profile field is sent on each update, so a caller changing one value must still pass
     * the others.
     */
    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<User> update_profile(@Field("act") String act, @Field("customerId") String customerId, @Field("email") String email, @Field("name") String name, @Field("msisdn") String msisdn, @Field("province") String province, @Field("birth") String birth, @Field("gender") String gender, @Field("address") String address, @Field("postCode") String postCode);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<User> change_pin(@Field("act") String act, @Field("customerId") String customerId, @Field("pin") String pin);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<User> Register(@Field("act") String act, @Field("min") String min, @Field("regId") String regId, @Field("name") String name, @Field("email") String email, @Field("pass") String pass, @Field("msisdn") String msisdn, @Field("province") String province, @Field("handset") String handset,@Field("ip") String ip,@Field("location") String location);

    /**
     * This call follows the same multipart rules as struk, with act and customerId wrapped as
     * RequestBody parts.
     */
    @Multipart
    @POST("APIuser.php")
    Observable<User> updatePhoto(@Part("act") RequestBody act, @Part("customerId") RequestBody customerId, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("APIuser.php")
    Observable<User> Forget_password(@Field("act") String act, @Field("email") String email);

    /**
     * The messaging calls on APIpesan.php use different field names for the message id:
     * conversation sends pesanId and replay sends idPesan.
     */
    @FormUrlEncoded
    @POST("APIpesan.php")
    Observable<PesanObject> listpesan(@Field("act") String act, @Field("customerId") String customerId, @Field("page") String page);

    @FormUrlEncoded
    @POST("APIpesan.php")
    Observable<Pesan> conversation(@Field("act") String act, @Field("pesanId") String pesanId, @Field("page") String page);

    /**
     * The reply text goes in the "isi" part, and the attachment part carries its own name.
     */
    @Multipart
    @POST("APIpesan.php")
    Observable<ConversationObject> replay(@Part("act") RequestBody act, @Part("idPesan") RequestBody idPesan, @Part("isi") RequestBody isi, @Part MultipartBody.Part file);

    /**
     * divisi, sub and isi are sent as separate text parts next to the optional file part.
     */
    @Multipart
    @POST("APIpesan.php")
    Observable<PesanObject> add_pesan(@Part("act") RequestBody act, @Part("customerId") RequestBody customerId, @Part("divisi") RequestBody divisi, @Part("sub") RequestBody sub, @Part("isi") RequestBody isi, @Part MultipartBody.Part file);

    /**
     * This call needs only the action field and returns a single Pages object.
     */
    @FormUrlEncoded
    @POST("APIpages.php")
    Observable<Pages> pages(@Field("act") String act);

}
