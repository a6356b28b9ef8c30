package com.rallefen.yw.server;

import java.util.UUID;

/**
 * Part of the stand-in backend: what its procedures and paths share, which member a call acts for.
 */
abstract class Api {
	final Store st;

	Api(Store st) {
		this.st = st;
	}

	/**
	 * the member the call acts for: the session's, else the known member the pair names; null if none,
	 * and null for a session this server ended
	 */
	Store.Member viewer(Call c, String key) {
		Store.Member m = c.session == null ? null : st.member(st.sessions.get(c.session));
		if (m == null && st.endedSessions.contains(c.session)) {
			return null;
		}
		return m != null ? m : st.member(c.p(key));
	}

	/** the same, for a call that needs a logged-in member: status "3" without one */
	Store.Member me(Call c, String key) {
		Store.Member m = viewer(c, key);
		if (m == null) {
			throw new Call.Fail("3", "请先登录");
		}
		return m;
	}

	/** a new session for the member, set as the reply's cookie */
	void startSession(Call c, Store.Member m) {
		c.newSession = UUID.randomUUID().toString().replace("-", "");
		st.sessions.put(c.newSession, m.id);
	}

	/** ends every session of the member */
	void endSessions(Store.Member m) {
		st.sessions.entrySet().removeIf(e -> e.getValue().equals(m.id) && st.endedSessions.add(e.getKey()));
	}

	abstract void register(YWServer server);
}
