/*
 * Declares the Retrofit endpoints the app calls, each returning a Call that the caller runs with
 * enqueue or execute. ApiClient's Retrofit instance turns this interface into a client, as
 * AccountActivity does with create, and relative paths resolve against that client's base URL.
 * Replies are parsed into the named response classes. Several lookups share one script and differ
 * only in their query parameters.
 */
package com.example.vieclamtainamchau;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @GET("jobs.php")
    Call<JobResponse> getJobs();

    /**
     * Same jobs.php endpoint as getJobs; the id is sent as a query parameter and the reply is
     * parsed into the same JobResponse type.
     */
    @GET("jobs.php")
    Call<JobResponse> getJobById(@Query("id") int jobId);

    @GET("jobs.php")
    Call<JobResponse> getJobsByCategory(@Query("category_id") long categoryId);

    @GET("jobs.php")
    Call<JobResponse> searchJobs(@Query("search") String searchTerm);

    @GET("language-training.php")
    Call<LanguageTrainingResponse> getLanguageTraining();

    /**
     * Path-style URL without .php, unlike getLanguageTraining; the id is placed into the path.
     */
    @GET("language-training/{id}")
    Call<LanguageTrainingResponse> getLanguageTrainingById(@Path("id") long id);

    @GET("language-training.php")
    Call<LanguageTrainingResponse> searchLanguageTraining(@Query("search") String searchTerm);

    @GET("language-training.php")
    Call<LanguageTrainingResponse> getLanguageTrainingByType(@Query("type_id") long typeId);

    @GET("study-abroad.php")
    Call<StudyAbroadResponse> getStudyAbroad();

    @GET("study-abroad.php")
    Call<StudyAbroadResponse> getStudyAbroadById(@Query("id") long id);

    /**
     * Same lookup as getStudyAbroadById, but with the id in the path instead of a query parameter.
     */
    @GET("study-abroad/{id}")
    Call<StudyAbroadResponse> getStudyAbroadByIdPath(@Path("id") long id);

    @GET("study-abroad.php")
    Call<StudyAbroadResponse> searchStudyAbroad(@Query("search") String searchTerm);

    @GET("news.php")
    Call<NewsResponse> getNews();

    // API đăng ký
    @POST("register.php")
    Call<RegisterResponse> register(@Body RegisterRequest request);

    // API đăng nhập
    @POST("login.php")
    Call<LoginResponse> login(@Body LoginRequest request);

    // API đăng xuất
    @POST("logout.php")
    Call<LogoutResponse> logout(@Header("Authorization") String token);

    // API gửi email xác thực
    @POST("verify-email.php")
    Call<BaseResponse> verifyEmail(@Body VerifyEmailRequest request);

    // API gửi lại email xác thực
    @POST("resend-verification.php")
    Call<BaseResponse> resendVerification(@Body ResendVerificationRequest request);

    // API kiểm tra trạng thái xác thực
    @POST("check-verification.php")
    Call<BaseResponse> checkVerification(@Body CheckVerificationRequest request);

    // API quên mật khẩu
    @POST("forgot-password.php")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPasswordRequest request);

    // API nộp đơn ứng tuyển
    @POST("application.php")
    Call<ApplicationResponse> submitApplication(
            @Header("Authorization") String authToken,
            @Body ApplicationRequest request
    );

    // API nộp đơn ứng tuyển (không có authentication)
    @POST("application_debug.php")
    Call<ApplicationResponse> submitApplicationDebug(@Body ApplicationRequest request);

    // Upload CV
    @Multipart
    @POST("upload_cv.php")
    Call<CVUploadResponse> uploadCV(
            @Part MultipartBody.Part file,
            @Part("candidate_id") RequestBody candidateId,
            @Part("title") RequestBody title
    );

    // API lấy danh sách CV của candidate
    @GET("get_cvs.php")
    Call<CVListResponse> getCVList(@Query("candidate_id") long candidateId);

    // API xóa CV
    @FormUrlEncoded
    @POST("delete_cv.php")
    Call<BaseResponse> deleteCV(@Field("cv_id") long cvId);

    // API đặt CV chính
    @FormUrlEncoded
    @POST("set_primary_cv.php")
    Call<BaseResponse> setPrimaryCV(
            @Field("candidate_id") long candidateId,
            @Field("cv_id") long cvId
    );

    // API lấy danh sách đơn ứng tuyển của candidate
    @GET("get_applications.php")
    Call<ApplicationListResponse> getApplications(@Query("candidate_id") int candidateId);

    @GET("get_application_detail.php")
    Call<ApplicationResponse> getApplicationDetail(@Query("id") int applicationId);

    @GET("categories.php")
    Call<CategoryResponse> getCategories();

    /**
     * The boolean is sent as grouped=true or grouped=false, and the reply is parsed as
     * GroupedJobResponse rather than JobResponse.
     */
    @GET("jobs.php")
    Call<GroupedJobResponse> getGroupedJobs(@Query("grouped") boolean grouped);
}
