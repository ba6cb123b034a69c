/*
 * Fills the states spinner of CompletarPerfilActivity and picks a default state, loading that
 * state's cities directly. It then sets LOADED_STATE and calls checkLoading, on failure too.
 */
package br.com.beltebex.project.Activity;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CompletarPerfilStatesCallback implements Callback<List<Team>> {

    final CompletarPerfilActivity activity;

    CompletarPerfilStatesCallback(CompletarPerfilActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
        if (response.isSuccessful()) {
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), activity);
            activity.tb_states.setAdapter(adapter);
            activity.mListStates = response.body();

            //DEFINIÇÃO DE ESTADO PADRÃO

            for(int i = 0; i < activity.mListStates.size(); i++){
                Team t = activity.mListStates.get(i);

                // For a matching state it both selects it and calls CarregarCities; CarregarCities
                // clears LOADED_CITY first, so setting LOADED_STATE below does not hide the bar
                // before the cities arrive.
                if(t.name.equals("")){
                    activity.tb_states.setSelection(i);
                    activity.CarregarCities(String.valueOf(t.id));
                }
            }
        }
        // Reached for any response, successful or not, so the states loader never holds the bar
        // open.
        activity.LOADED_STATE = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t) {
        activity.LOADED_STATE = true;
        activity.checkLoading();
    }

}
