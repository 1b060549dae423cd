package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * One job posting as sent by jobs.php, with the employer that posted it.
 */
public class JobPosting {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("city")
    private String city;

    @SerializedName("salary")
    private String salary;

    @SerializedName("views")
    private int views;

    // "1" là việc làm hot, "0" là không
    @SerializedName("is_hot")
    private String isHot;

    @SerializedName("closing_date")
    private String closingDate;

    @SerializedName("employer")
    private Employer employer;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCity() {
        return city;
    }

    public String getSalary() {
        return salary;
    }

    public int getViews() {
        return views;
    }

    public String getIsHot() {
        return isHot;
    }

    public String getClosingDate() {
        return closingDate;
    }

    public Employer getEmployer() {
        return employer;
    }

    /**
     * Company that posted the job. The avatar is a storage path or a full URL.
     */
    public static class Employer {
        @SerializedName("name")
        private String name;

        @SerializedName("avatar")
        private String avatar;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
