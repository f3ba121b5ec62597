/*
 * Singleton that holds party-recruitment settings: a list of job entries with levels, nine boolean
 * slots, a ready flag and a start time. Job reads and edits go through getCurrentJobs, which
 * returns the draft list while draft mode is on. beginDraft copies the committed jobs into the
 * draft, and commitDraft copies the draft back. endDraft only leaves draft mode, so edits reach
 * the committed list only through commitDraft. The slots and the GuildInfo applicant count
 * together decide isRecruitConditionMet.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.skill.GuildInfo;
import app.ui.ChatLogView;

import java.util.ArrayList;
import java.util.List;

public class PartyRecruitManager {
	static PartyRecruitManager mInstance;
	private List jobs;
	private List draftJobs;

	public enum RecruitPhase {
		NONE, BEGIN_RECRUIT, END_RECRUIT;
		private RecruitPhase() {
		}
	}

	private RecruitPhase phase;
	private long startTime;
	private boolean draftMode;
	private boolean ready;
	private final boolean[] slots = new boolean[9];

	/**
	 * Builds one chat line from the localized prefix followed by the numbers joined with "、"; for
	 * example, [3, 7] gives the prefix plus "3、7". An empty array posts nothing.
	 */
	public static void announceWinningNumbers() {
		int[] result = NativeConnection.GetPartyLotteryWinningNumbers();
		if (result.length > 0) {
			String message = ISFramework.getString("party_recruitment_chat_result");
			for (int i = 0; i < result.length; i++) {
				message = message + result[i];
				if (i + 1 < result.length) {
					message = message + "、";
				}
			}
			ChatLogView.getInstance().addMessage(0, 0, message);
		}

	}

	public PartyRecruitManager() {
		phase = RecruitPhase.NONE;
		startTime = 0;
		// Must run before any draft or job call, because the job lists are only created here.
		initJobs();
	}

	/**
	 * Copies entry references only; setJobLevel replaces entries instead of changing them, so
	 * draft edits never alter the entries in the committed list.
	 */
	private void resetDraft() {
		draftJobs.clear();
		draftJobs.addAll(jobs);
	}

	public static PartyRecruitManager getInstance() {
		if (mInstance == null) {
			mInstance = new PartyRecruitManager();
		}
		return mInstance;
	}

	public void beginDraft() {
		draftMode = true;
		resetDraft();
	}

	public void endDraft() {
		if (draftMode) {
			draftMode = false;
		}
	}

	public void commitDraft() {
		jobs.clear();
		jobs.addAll(draftJobs);
	}

	public boolean getReady() {
		return ready;
	}

	/**
	 * Reads from the draft while in draft mode; the indices match those of getJobLevels.
	 */
	public int[] getJobIds() {
		int[] result = new int[getCurrentJobs().size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((JobEntry) getCurrentJobs().get(i)).id;
		}
		return result;
	}

	public int getJobLevel(int idx) {
		return ((JobEntry) getCurrentJobs().get(idx)).level;
	}

	public int[] getJobLevels() {
		int[] result = new int[getCurrentJobs().size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((JobEntry) getCurrentJobs().get(i)).level;
		}
		return result;
	}

	public List getCurrentJobs() {
		if (draftMode) {
			return draftJobs;
		}
		return jobs;
	}

	public boolean getSlot(int index) {
		return slots[index];
	}

	/**
	 * Whole seconds since markStartTime, truncated, so 2500 ms gives 2.
	 */
	public int getElapsedSeconds() {
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}

	public boolean isRecruitConditionMet() {
		int partySize = GuildInfo.getInstance()
				.getInviteList()
				.getApplicantList().size();
		// The party list counts the player too, and each open slot needs a marked row: with 3 in
		// the party, row 0-2; with 2, rows 0-2 and 3-5; alone or with no party, all three rows
		// 0-2, 3-5 and 6-8. A full party of 4 always fails.
		if (partySize > 3) {
			return false;
		} else if (partySize > 2) {
			if (!(slots[0] | slots[1] | slots[2])) {
				return false;
			}
		} else if (partySize > 1) {
			if (!(slots[0] | slots[1] | slots[2])) {
				return false;
			} else if (!(slots[3] | slots[4] | slots[5])) {
				return false;
			}
		} else if (!(slots[0] | slots[1] | slots[2])) {
			return false;
		} else if (!(slots[3] | slots[4] | slots[5])) {
			return false;
		} else if (!(slots[6] | slots[7] | slots[8])) {
			return false;
		}
		return true;
	}

	public void markStartTime() {
		startTime = System.currentTimeMillis();
	}

	public void toggleReady() {
		// XOR with true flips the flag.
		ready ^= true;
	}

	public void setReady(boolean b) {
		ready = b;
	}

	/**
	 * Rebuilds both lists, dropping any earlier edits; the three negative-id entries with level 0
	 * follow the real jobs. resetDraft then makes the draft match.
	 */
	public void initJobs() {
		jobs = new ArrayList();
		draftJobs = new ArrayList();
		jobs.add(new JobEntry(21, 2, "パラディン"));
		jobs.add(new JobEntry(22, 3, "グラディエーター"));
		jobs.add(new JobEntry(23, 1, "ハイウィザード"));
		jobs.add(new JobEntry(24, 1, "エンチャンター"));
		jobs.add(new JobEntry(25, 1, "スナイパー"));
		jobs.add(new JobEntry(26, 1, "アサシン"));
		jobs.add(new JobEntry(27, 4, "ビショップ"));
		jobs.add(new JobEntry(28, 1, "モンク"));
		jobs.add(new JobEntry(29, 1, "侍"));
		jobs.add(new JobEntry(30, 1, "忍者"));
		jobs.add(new JobEntry(31, 4, "ミンストレル"));
		jobs.add(new JobEntry(36, 3, "ビーストナイト"));
		jobs.add(new JobEntry(37, 4, "サーヴァント"));
		jobs.add(new JobEntry(38, 4, "サマナー"));
		jobs.add(new JobEntry(39, 1, "ネクロマンサー"));
		jobs.add(new JobEntry(40, 1, "アルケミスト"));
		jobs.add(new JobEntry(-1, 0, "2次職を含める"));
		jobs.add(new JobEntry(-2, 0, "1次職を含める"));
		jobs.add(new JobEntry(-3, 0, "冒険者"));
		resetDraft();
	}

	/**
	 * Writes a new entry with the same id and name into whichever list is current; an index
	 * outside the list throws IndexOutOfBoundsException.
	 */
	public void setJobLevel(int idx, int level) {
		JobEntry target = (JobEntry) getCurrentJobs().get(idx);
		getCurrentJobs().set(idx, new JobEntry(target.id, level, target.name));
	}

	/**
	 * Indices 0-8 form three rows of three, which isRecruitConditionMet checks.
	 */
	public void setSlot(int idx, boolean state) {
		slots[idx] = state;
	}

	/**
	 * A non-static inner class, so each entry is tied to a manager instance.
	 */
	public class JobEntry {
		public int id;
		public int level;
		public String name;

		public JobEntry(int id, int level, String name) {
			this.id = id;
			this.level = level;
			this.name = name;
		}
	}

}
