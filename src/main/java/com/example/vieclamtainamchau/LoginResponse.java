/*
 * Maps the login answer with Gson and keeps both shapes the server may send: token and candidate
 * at the top level, and the same pair inside the nested Data object. Whichever shape arrives, the
 * fields for the other shape stay null, so a reader must check both getToken and getData.
 * Candidate is the profile model, with a getter and a setter for every field, and the same class
 * is used in both places.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login.php. The token and candidate come either at the top level or inside data.
 */
public class LoginResponse extends BaseResponse {
    /**
     * Null when the server sends the nested form.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("candidate")
    private Candidate candidate;

    /**
     * Set only when the answer has a data object, and null otherwise.
     */
    @SerializedName("data")
    private Data data;

    public String getToken() {
        return token;
    }

    public Candidate getCandidate() {
        return candidate;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested form of the answer: {"data": {"token": ..., "candidate": {...}}}.
     */
    public static class Data {
        /**
         * Same keys as the top-level token and candidate, but Gson fills these only from inside
         * data.
         */
        @SerializedName("token")
        private String token;

        @SerializedName("candidate")
        private Candidate candidate;

        public String getToken() {
            return token;
        }

        public Candidate getCandidate() {
            return candidate;
        }
    }

    /**
     * Hồ sơ ứng viên. The int flags (status, is_public, cv_public, google2fa_enabled) are 1 for on
     * and 0 for off.
     */
    public static class Candidate {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("email")
        private String email;

        @SerializedName("phone")
        private String phone;

        /**
         * Read from the key avatar_candidate, not from a key named avatar.
         */
        @SerializedName("avatar_candidate")
        private String avatarCandidate;

        /**
         * Like every int field here, this reads 0 when its key is missing, so an absent flag
         * cannot be told apart from one sent as off.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("position")
        private String position;

        @SerializedName("address")
        private String address;

        @SerializedName("skill")
        private String skill;

        @SerializedName("level")
        private String level;

        @SerializedName("years_of_experience")
        private int yearsOfExperience;

        @SerializedName("is_public")
        private int isPublic;

        @SerializedName("cv_public")
        private int cvPublic;

        @SerializedName("google2fa_enabled")
        private int google2faEnabled;

        public int getId() {
            return id;
        }

        /**
         * The setters let a parsed profile be changed in place.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * The accessor names follow the underscored JSON key instead of the camel-case field name,
         * and callers use these names.
         */
        public String getAvatar_candidate() {
            return avatarCandidate;
        }

        public void setAvatar_candidate(String avatarCandidate) {
            this.avatarCandidate = avatarCandidate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSkill() {
            return skill;
        }

        public void setSkill(String skill) {
            this.skill = skill;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        /**
         * Same underscore naming as the avatar accessors.
         */
        public int getYears_of_experience() {
            return yearsOfExperience;
        }

        public void setYears_of_experience(int yearsOfExperience) {
            this.yearsOfExperience = yearsOfExperience;
        }

        public int getIsPublic() {
            return isPublic;
        }

        public void setIsPublic(int isPublic) {
            this.isPublic = isPublic;
        }

        public int getCvPublic() {
            return cvPublic;
        }

        public void setCvPublic(int cvPublic) {
            this.cvPublic = cvPublic;
        }

        public int getGoogle2faEnabled() {
            return google2faEnabled;
        }

        public void setGoogle2faEnabled(int google2faEnabled) {
            this.google2faEnabled = google2faEnabled;
        }
    }
}
