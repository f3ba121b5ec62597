package app.ui2;

// The job and passive skill list (Item4) under the name the island's menu list gives it.
public class JobSkillPanel extends Item4 {
}
